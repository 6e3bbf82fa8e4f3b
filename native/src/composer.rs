//! Turns key presses into composing Latin text, candidates and committed Khmer words.

use crate::engine::Engine;

pub enum Key {
    Char(String),
    Space,
    Enter,
    Tab,
    ShiftTab,
    Left,
    Right,
    Up,
    Down,
    Esc,
    Backspace,
    Toggle,
}

/// What a press did: a word to take back, text to commit, and whether the key passes on.
#[derive(Default)]
pub struct Update {
    pub undo: Option<String>,
    pub commit: String,
    pub pass: bool,
}

pub struct View {
    pub composing: String,
    pub candidates: Vec<String>,
    pub highlight: u32,
    pub english: bool,
}

/// The last pick, kept until the next key so that Backspace can undo it.
struct Pick {
    typed: String,
    word: String,
    previous: Option<String>,
}

#[derive(Default)]
pub struct Composer {
    english: bool,
    typed: String,
    candidates: Vec<String>,
    highlight: usize,
    /// The word picked just before, the context of the next lookup.
    previous: Option<String>,
    last_pick: Option<Pick>,
}

fn is_letter(text: &str) -> bool {
    !text.is_empty() && text.chars().all(|c| c.is_ascii_alphabetic())
}

impl Composer {
    pub fn view(&self) -> View {
        View {
            composing: self.typed.clone(),
            candidates: self.candidates.clone(),
            highlight: self.highlight as u32,
            english: self.english,
        }
    }

    pub fn press(&mut self, engine: &Engine, key: Key) -> Update {
        let last_pick = self.last_pick.take();
        if let Key::Toggle = key {
            let commit = self.settle(engine);
            self.english = !self.english;
            self.previous = None;
            return Update { commit, ..Update::default() };
        }
        if self.english {
            return Update { pass: true, ..Update::default() };
        }
        if self.typed.is_empty() {
            return match key {
                Key::Char(text) if is_letter(&text) => {
                    self.typed = text;
                    self.look_up(engine);
                    Update::default()
                }
                Key::Backspace if last_pick.is_some() => {
                    let pick = last_pick.unwrap();
                    engine.unlearn(&pick.typed, &pick.word, pick.previous.as_deref());
                    self.typed = pick.typed;
                    self.previous = pick.previous;
                    self.look_up(engine);
                    Update { undo: Some(pick.word), ..Update::default() }
                }
                _ => self.pass(),
            };
        }
        let count = self.candidates.len();
        match key {
            Key::Char(text) if is_letter(&text) => {
                self.typed.push_str(&text);
                self.look_up(engine);
                Update::default()
            }
            Key::Char(text) if matches!(text.parse::<usize>(), Ok(n) if n >= 1 && n <= count) => {
                self.pick(engine, text.parse::<usize>().unwrap() - 1)
            }
            Key::Space if count > 0 => self.pick(engine, self.highlight),
            Key::Space => {
                let commit = self.clear();
                Update { commit, ..self.pass() }
            }
            Key::Esc | Key::Enter => Update { commit: self.clear(), ..Update::default() },
            Key::Backspace => {
                self.typed.pop();
                self.look_up(engine);
                Update::default()
            }
            Key::Tab | Key::Right | Key::Down => {
                self.highlight = (self.highlight + 1) % count.max(1);
                Update::default()
            }
            Key::ShiftTab | Key::Left | Key::Up => {
                self.highlight = (self.highlight + count.max(1) - 1) % count.max(1);
                Update::default()
            }
            _ => {
                let commit = self.settle(engine);
                Update { commit, ..self.pass() }
            }
        }
    }

    /// A passed key ends the previous-word context.
    fn pass(&mut self) -> Update {
        self.previous = None;
        Update { pass: true, ..Update::default() }
    }

    fn look_up(&mut self, engine: &Engine) {
        self.candidates = engine.suggest_after(self.previous.as_deref(), &self.typed);
        self.highlight = 0;
    }

    /// Commits the candidate at `index` and learns it.
    fn pick(&mut self, engine: &Engine, index: usize) -> Update {
        let word = self.candidates[index].clone();
        let typed = self.clear();
        let previous = self.previous.take();
        engine.learn(&typed, &word, previous.as_deref());
        self.previous = Some(word.clone());
        self.last_pick = Some(Pick { typed, word: word.clone(), previous });
        Update { commit: word, ..Update::default() }
    }

    /// Ends the word in progress with its highlighted candidate, or its letters when there is none.
    fn settle(&mut self, engine: &Engine) -> String {
        if self.typed.is_empty() {
            String::new()
        } else if self.candidates.is_empty() {
            self.clear()
        } else {
            let commit = self.pick(engine, self.highlight).commit;
            self.last_pick = None;
            commit
        }
    }

    /// Drops the word in progress and returns its letters.
    fn clear(&mut self) -> String {
        self.candidates.clear();
        self.highlight = 0;
        std::mem::take(&mut self.typed)
    }
}
