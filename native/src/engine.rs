//! The word list, what the user has learned, and the suggestions built from both.

use crate::KnhomError;
use serde_derive::{Deserialize, Serialize};
use std::collections::{BTreeMap, HashSet};
use std::sync::Mutex;

/// The word list that ships inside the library.
const SEED: &str = include_str!("../words.tsv");

/// The version of the export format that this core writes and reads.
const EXPORT_VERSION: u32 = 1;

/// At most this many suggestions for one lookup.
const MAX_SUGGESTIONS: usize = 10;

struct Entry {
    roman: String,
    word: String,
}

/// Picks counted by (typed, word) and by (previous word, word).
#[derive(Clone, Default)]
struct Learned {
    picks: BTreeMap<(String, String), u32>,
    after: BTreeMap<(String, String), u32>,
}

#[derive(Serialize, Deserialize)]
struct Export {
    version: u32,
    picks: Vec<Count>,
    after: Vec<Count>,
}

/// One count of the export: `key` is the typed letters for a pick, the previous word after one.
#[derive(Serialize, Deserialize)]
struct Count {
    key: String,
    word: String,
    count: u32,
}

pub struct Engine {
    version: String,
    entries: Vec<Entry>,
    learned: Mutex<Learned>,
}

impl Engine {
    /// Reads the word list: the data version, then `romanization<TAB>word` lines.
    pub fn new(data: &str) -> Result<Engine, KnhomError> {
        let mut lines = data.lines();
        let version = lines.next().unwrap_or("").trim().to_string();
        if version.is_empty() || version.contains('\t') {
            return Err(KnhomError::InvalidData("the first line must be the data version".into()));
        }
        let mut entries = Vec::new();
        for (number, line) in lines.enumerate() {
            if line.trim().is_empty() {
                continue;
            }
            let mut parts = line.splitn(2, '\t');
            let roman = parts.next().unwrap_or("").trim().to_lowercase();
            let word = parts.next().unwrap_or("").trim().to_string();
            if roman.is_empty() || word.is_empty() || word.contains('\t') {
                return Err(KnhomError::InvalidData(format!(
                    "line {} is not romanization<TAB>word",
                    number + 2
                )));
            }
            entries.push(Entry { roman, word });
        }
        Ok(Engine { version, entries, learned: Mutex::new(Learned::default()) })
    }

    pub fn seed() -> Engine {
        Engine::new(SEED).expect("the shipped word list is valid")
    }

    pub fn data_version(&self) -> String {
        self.version.clone()
    }

    pub fn suggest(&self, typed: &str) -> Vec<String> {
        self.suggest_after(None, typed)
    }

    /// Words whose romanization starts with `typed`: those picked after `previous`, then those
    /// picked for `typed` (most picked first), then exact matches, then the rest in data order.
    pub fn suggest_after(&self, previous: Option<&str>, typed: &str) -> Vec<String> {
        if typed.is_empty() {
            return Vec::new();
        }
        let typed = typed.to_lowercase();
        let mut matching: Vec<&str> = Vec::new();
        let mut exact: Vec<&str> = Vec::new();
        for entry in self.entries.iter().filter(|e| e.roman.starts_with(&typed)) {
            matching.push(&entry.word);
            if entry.roman == typed {
                exact.push(&entry.word);
            }
        }
        let learned = self.learned.lock().unwrap();
        let ranked = |counts: &BTreeMap<(String, String), u32>, key: &str| {
            let mut words: Vec<(&str, u32)> = matching
                .iter()
                .filter_map(|w| counts.get(&(key.to_string(), w.to_string())).map(|c| (*w, *c)))
                .collect();
            // A stable sort keeps data order among equal counts.
            words.sort_by(|a, b| b.1.cmp(&a.1));
            words.into_iter().map(|(w, _)| w).collect::<Vec<&str>>()
        };
        let mut order = Vec::new();
        if let Some(previous) = previous {
            order.extend(ranked(&learned.after, previous));
        }
        order.extend(ranked(&learned.picks, &typed));
        order.extend(exact);
        order.extend(matching.iter().copied());
        let mut seen = HashSet::new();
        order
            .into_iter()
            .filter(|w| seen.insert(*w))
            .take(MAX_SUGGESTIONS)
            .map(str::to_string)
            .collect()
    }

    pub fn learn(&self, typed: &str, picked: &str, previous: Option<&str>) {
        let mut learned = self.learned.lock().unwrap();
        *learned.picks.entry((typed.to_lowercase(), picked.to_string())).or_insert(0) += 1;
        if let Some(previous) = previous {
            *learned.after.entry((previous.to_string(), picked.to_string())).or_insert(0) += 1;
        }
    }

    /// Takes one pick back; a count never goes below zero.
    pub fn unlearn(&self, typed: &str, picked: &str, previous: Option<&str>) {
        fn take(counts: &mut BTreeMap<(String, String), u32>, key: (String, String)) {
            if let Some(count) = counts.get_mut(&key) {
                *count -= 1;
                if *count == 0 {
                    counts.remove(&key);
                }
            }
        }
        let mut learned = self.learned.lock().unwrap();
        take(&mut learned.picks, (typed.to_lowercase(), picked.to_string()));
        if let Some(previous) = previous {
            take(&mut learned.after, (previous.to_string(), picked.to_string()));
        }
    }

    pub fn export_user(&self) -> Vec<u8> {
        let learned = self.learned.lock().unwrap();
        let counts = |map: &BTreeMap<(String, String), u32>| {
            map.iter()
                .map(|((key, word), count)| Count { key: key.clone(), word: word.clone(), count: *count })
                .collect()
        };
        let export = Export { version: EXPORT_VERSION, picks: counts(&learned.picks), after: counts(&learned.after) };
        serde_json::to_vec(&export).expect("an export always serializes")
    }

    /// Replaces everything learned with an export; on error nothing changes.
    pub fn import_user(&self, bytes: &[u8]) -> Result<(), KnhomError> {
        let value: serde_json::Value =
            serde_json::from_slice(bytes).map_err(|_| KnhomError::CorruptExport)?;
        let version = value
            .get("version")
            .and_then(serde_json::Value::as_u64)
            .ok_or(KnhomError::CorruptExport)?;
        if version != EXPORT_VERSION as u64 {
            return Err(KnhomError::UnknownExportVersion(version.min(u32::MAX as u64) as u32));
        }
        let export: Export = serde_json::from_value(value).map_err(|_| KnhomError::CorruptExport)?;
        let counts = |list: Vec<Count>| {
            list.into_iter()
                .filter(|c| c.count > 0)
                .map(|c| ((c.key, c.word), c.count))
                .collect()
        };
        let learned = Learned { picks: counts(export.picks), after: counts(export.after) };
        *self.learned.lock().unwrap() = learned;
        Ok(())
    }

    /// Each space-separated word becomes its first suggestion; words with none stay.
    pub fn convert(&self, text: &str) -> String {
        text.split(' ')
            .map(|word| self.suggest(word).into_iter().next().unwrap_or_else(|| word.to_string()))
            .collect::<Vec<String>>()
            .join(" ")
    }
}
