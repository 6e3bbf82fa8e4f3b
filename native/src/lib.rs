//! libknhom_ffi: the keyboard's core, called from the Kotlin bindings in dev.welterex.knhom.
//!
//! Every function takes the call status last: code 0 is success, 1 an error whose buffer holds
//! a serialized `KnhomError`, 2 a panic whose buffer holds the message as UTF-8. Objects are
//! reference-counted and named by handles: `clone_*` adds a reference, `free_*` drops one.

mod composer;
mod engine;

use composer::{Composer, Key, Update, View};
use engine::Engine;
use std::panic::{catch_unwind, AssertUnwindSafe};
use std::sync::{Arc, Mutex};

/// The contract version that the Kotlin bindings check before their first call.
const CONTRACT_VERSION: i32 = 29;

#[derive(Debug)]
pub enum KnhomError {
    InvalidData(String),
    CorruptExport,
    UnknownExportVersion(u32),
}

#[repr(C)]
pub struct RustBuffer {
    capacity: i64,
    len: i64,
    data: *mut u8,
}

#[repr(C)]
pub struct ForeignBytes {
    len: i32,
    data: *const u8,
}

#[repr(C)]
pub struct RustCallStatus {
    code: i8,
    error_buf: RustBuffer,
}

impl Default for RustBuffer {
    fn default() -> Self {
        RustBuffer { capacity: 0, len: 0, data: std::ptr::null_mut() }
    }
}

impl RustBuffer {
    fn from_vec(bytes: Vec<u8>) -> RustBuffer {
        let mut bytes = std::mem::ManuallyDrop::new(bytes);
        RustBuffer { capacity: bytes.capacity() as i64, len: bytes.len() as i64, data: bytes.as_mut_ptr() }
    }

    fn into_vec(self) -> Vec<u8> {
        if self.data.is_null() {
            return Vec::new();
        }
        // Safety: every buffer with data was made by from_vec, in this library.
        unsafe { Vec::from_raw_parts(self.data, self.len as usize, self.capacity as usize) }
    }
}

/// Big-endian writing, as the Kotlin converters read.
#[derive(Default)]
struct Writer(Vec<u8>);

impl Writer {
    fn i32(&mut self, value: i32) {
        self.0.extend_from_slice(&value.to_be_bytes());
    }
    fn bool(&mut self, value: bool) {
        self.0.push(value as u8);
    }
    fn string(&mut self, value: &str) {
        self.i32(value.len() as i32);
        self.0.extend_from_slice(value.as_bytes());
    }
    /// A sequence: the count, then each string.
    fn strings(&mut self, values: &[String]) {
        self.i32(values.len() as i32);
        for value in values {
            self.string(value);
        }
    }
    fn optional_string(&mut self, value: &Option<String>) {
        self.bool(value.is_some());
        if let Some(value) = value {
            self.string(value);
        }
    }
}

/// Big-endian reading of what the Kotlin converters wrote; a short buffer panics.
struct Reader<'a>(&'a [u8]);

impl<'a> Reader<'a> {
    fn take(&mut self, n: usize) -> &'a [u8] {
        let (head, tail) = self.0.split_at(n);
        self.0 = tail;
        head
    }
    fn i32(&mut self) -> i32 {
        let mut bytes = [0u8; 4];
        bytes.copy_from_slice(self.take(4));
        i32::from_be_bytes(bytes)
    }
    fn i8(&mut self) -> i8 {
        self.take(1)[0] as i8
    }
    fn string(&mut self) -> String {
        let len = self.i32() as usize;
        String::from_utf8(self.take(len).to_vec()).expect("strings are UTF-8")
    }
    fn optional_string(&mut self) -> Option<String> {
        if self.i8() == 0 {
            None
        } else {
            Some(self.string())
        }
    }
    fn bytes(&mut self) -> Vec<u8> {
        let len = self.i32() as usize;
        self.take(len).to_vec()
    }
}

impl KnhomError {
    fn encode(&self) -> Vec<u8> {
        let mut out = Writer::default();
        match self {
            KnhomError::InvalidData(why) => {
                out.i32(1);
                out.string(why);
            }
            KnhomError::CorruptExport => out.i32(2),
            KnhomError::UnknownExportVersion(version) => {
                out.i32(3);
                out.i32(*version as i32);
            }
        }
        out.0
    }
}

fn decode_key(buf: RustBuffer) -> Key {
    let bytes = buf.into_vec();
    let mut read = Reader(&bytes);
    match read.i32() {
        1 => Key::Char(read.string()),
        2 => Key::Space,
        3 => Key::Enter,
        4 => Key::Tab,
        5 => Key::ShiftTab,
        6 => Key::Left,
        7 => Key::Right,
        8 => Key::Up,
        9 => Key::Down,
        10 => Key::Esc,
        11 => Key::Backspace,
        12 => Key::Toggle,
        tag => panic!("unknown key tag {}", tag),
    }
}

fn encode_update(update: Update) -> RustBuffer {
    let mut out = Writer::default();
    out.optional_string(&update.undo);
    out.string(&update.commit);
    out.bool(update.pass);
    RustBuffer::from_vec(out.0)
}

fn encode_view(view: View) -> RustBuffer {
    let mut out = Writer::default();
    out.string(&view.composing);
    out.strings(&view.candidates);
    out.i32(view.highlight as i32);
    out.bool(view.english);
    RustBuffer::from_vec(out.0)
}

/// A top-level string argument: the buffer is its UTF-8 bytes.
fn lift_string(buf: RustBuffer) -> String {
    String::from_utf8(buf.into_vec()).expect("strings are UTF-8")
}

fn lower_string(value: String) -> RustBuffer {
    RustBuffer::from_vec(value.into_bytes())
}

/// Runs `f`, turning an error or a panic into the call status.
fn call<T: Default>(status: &mut RustCallStatus, f: impl FnOnce() -> Result<T, KnhomError>) -> T {
    match catch_unwind(AssertUnwindSafe(f)) {
        Ok(Ok(value)) => value,
        Ok(Err(error)) => {
            status.code = 1;
            status.error_buf = RustBuffer::from_vec(error.encode());
            T::default()
        }
        Err(panic) => {
            let message = panic
                .downcast_ref::<&str>()
                .map(|s| s.to_string())
                .or_else(|| panic.downcast_ref::<String>().cloned())
                .unwrap_or_else(|| "panic in knhom_ffi".to_string());
            status.code = 2;
            status.error_buf = RustBuffer::from_vec(message.into_bytes());
            T::default()
        }
    }
}

fn new_handle<T>(value: T) -> i64 {
    Arc::into_raw(Arc::new(value)) as i64
}

/// Safety: the handle came from new_handle for the same T and still holds a reference.
unsafe fn borrow<'a, T>(handle: i64) -> &'a T {
    &*(handle as *const T)
}

unsafe fn clone_handle<T>(handle: i64) -> i64 {
    Arc::increment_strong_count(handle as *const T);
    handle
}

unsafe fn free_handle<T>(handle: i64) {
    drop(Arc::from_raw(handle as *const T));
}

// --- Composer ---

#[no_mangle]
pub extern "C" fn uniffi_knhom_ffi_fn_clone_composer(handle: i64, status: &mut RustCallStatus) -> i64 {
    call(status, || Ok(unsafe { clone_handle::<Mutex<Composer>>(handle) }))
}

#[no_mangle]
pub extern "C" fn uniffi_knhom_ffi_fn_free_composer(handle: i64, status: &mut RustCallStatus) {
    call(status, || Ok(unsafe { free_handle::<Mutex<Composer>>(handle) }))
}

#[no_mangle]
pub extern "C" fn uniffi_knhom_ffi_fn_constructor_composer_new(status: &mut RustCallStatus) -> i64 {
    call(status, || Ok(new_handle(Mutex::new(Composer::default()))))
}

/// The engine arrives as a cloned handle, released here.
#[no_mangle]
pub extern "C" fn uniffi_knhom_ffi_fn_method_composer_press(
    ptr: i64,
    engine: i64,
    key: RustBuffer,
    status: &mut RustCallStatus,
) -> RustBuffer {
    call(status, || {
        let engine = unsafe { Arc::from_raw(engine as *const Engine) };
        let key = decode_key(key);
        let composer = unsafe { borrow::<Mutex<Composer>>(ptr) };
        let update = composer.lock().unwrap().press(&engine, key);
        Ok(encode_update(update))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_knhom_ffi_fn_method_composer_view(ptr: i64, status: &mut RustCallStatus) -> RustBuffer {
    call(status, || {
        let composer = unsafe { borrow::<Mutex<Composer>>(ptr) };
        let view = composer.lock().unwrap().view();
        Ok(encode_view(view))
    })
}

// --- Engine ---

#[no_mangle]
pub extern "C" fn uniffi_knhom_ffi_fn_clone_engine(handle: i64, status: &mut RustCallStatus) -> i64 {
    call(status, || Ok(unsafe { clone_handle::<Engine>(handle) }))
}

#[no_mangle]
pub extern "C" fn uniffi_knhom_ffi_fn_free_engine(handle: i64, status: &mut RustCallStatus) {
    call(status, || Ok(unsafe { free_handle::<Engine>(handle) }))
}

#[no_mangle]
pub extern "C" fn uniffi_knhom_ffi_fn_constructor_engine_new(data: RustBuffer, status: &mut RustCallStatus) -> i64 {
    call(status, || Engine::new(&lift_string(data)).map(new_handle))
}

#[no_mangle]
pub extern "C" fn uniffi_knhom_ffi_fn_constructor_engine_seed(status: &mut RustCallStatus) -> i64 {
    call(status, || Ok(new_handle(Engine::seed())))
}

#[no_mangle]
pub extern "C" fn uniffi_knhom_ffi_fn_method_engine_convert(
    ptr: i64,
    text: RustBuffer,
    status: &mut RustCallStatus,
) -> RustBuffer {
    call(status, || {
        let engine = unsafe { borrow::<Engine>(ptr) };
        Ok(lower_string(engine.convert(&lift_string(text))))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_knhom_ffi_fn_method_engine_data_version(ptr: i64, status: &mut RustCallStatus) -> RustBuffer {
    call(status, || Ok(lower_string(unsafe { borrow::<Engine>(ptr) }.data_version())))
}

/// The export as bytes: a length, then the JSON.
#[no_mangle]
pub extern "C" fn uniffi_knhom_ffi_fn_method_engine_export_user(ptr: i64, status: &mut RustCallStatus) -> RustBuffer {
    call(status, || {
        let json = unsafe { borrow::<Engine>(ptr) }.export_user();
        let mut out = Writer::default();
        out.i32(json.len() as i32);
        out.0.extend_from_slice(&json);
        Ok(RustBuffer::from_vec(out.0))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_knhom_ffi_fn_method_engine_import_user(
    ptr: i64,
    bytes: RustBuffer,
    status: &mut RustCallStatus,
) {
    call(status, || {
        let bytes = bytes.into_vec();
        unsafe { borrow::<Engine>(ptr) }.import_user(&Reader(&bytes).bytes())
    })
}

#[no_mangle]
pub extern "C" fn uniffi_knhom_ffi_fn_method_engine_learn(
    ptr: i64,
    typed: RustBuffer,
    picked: RustBuffer,
    previous: RustBuffer,
    status: &mut RustCallStatus,
) {
    count_pick(ptr, typed, picked, previous, status, Engine::learn)
}

#[no_mangle]
pub extern "C" fn uniffi_knhom_ffi_fn_method_engine_suggest(
    ptr: i64,
    typed: RustBuffer,
    status: &mut RustCallStatus,
) -> RustBuffer {
    call(status, || {
        let words = unsafe { borrow::<Engine>(ptr) }.suggest(&lift_string(typed));
        Ok(encode_words(&words))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_knhom_ffi_fn_method_engine_suggest_after(
    ptr: i64,
    previous: RustBuffer,
    typed: RustBuffer,
    status: &mut RustCallStatus,
) -> RustBuffer {
    call(status, || {
        let previous = Reader(&previous.into_vec()).optional_string();
        let words = unsafe { borrow::<Engine>(ptr) }.suggest_after(previous.as_deref(), &lift_string(typed));
        Ok(encode_words(&words))
    })
}

#[no_mangle]
pub extern "C" fn uniffi_knhom_ffi_fn_method_engine_unlearn(
    ptr: i64,
    typed: RustBuffer,
    picked: RustBuffer,
    previous: RustBuffer,
    status: &mut RustCallStatus,
) {
    count_pick(ptr, typed, picked, previous, status, Engine::unlearn)
}

/// learn and unlearn: the typed letters, the word picked, and the optional previous word.
fn count_pick(
    ptr: i64,
    typed: RustBuffer,
    picked: RustBuffer,
    previous: RustBuffer,
    status: &mut RustCallStatus,
    count: fn(&Engine, &str, &str, Option<&str>),
) {
    call(status, || {
        let previous = Reader(&previous.into_vec()).optional_string();
        count(unsafe { borrow::<Engine>(ptr) }, &lift_string(typed), &lift_string(picked), previous.as_deref());
        Ok(())
    })
}

fn encode_words(words: &[String]) -> RustBuffer {
    let mut out = Writer::default();
    out.strings(words);
    RustBuffer::from_vec(out.0)
}

// --- Buffers ---

#[no_mangle]
pub extern "C" fn ffi_knhom_ffi_rustbuffer_alloc(size: i64, status: &mut RustCallStatus) -> RustBuffer {
    call(status, || Ok(RustBuffer::from_vec(vec![0; size as usize])))
}

#[no_mangle]
pub extern "C" fn ffi_knhom_ffi_rustbuffer_from_bytes(bytes: ForeignBytes, status: &mut RustCallStatus) -> RustBuffer {
    call(status, || {
        let slice = if bytes.data.is_null() {
            &[][..]
        } else {
            unsafe { std::slice::from_raw_parts(bytes.data, bytes.len as usize) }
        };
        Ok(RustBuffer::from_vec(slice.to_vec()))
    })
}

#[no_mangle]
pub extern "C" fn ffi_knhom_ffi_rustbuffer_free(buf: RustBuffer, status: &mut RustCallStatus) {
    call(status, || Ok(drop(buf.into_vec())))
}

#[no_mangle]
pub extern "C" fn ffi_knhom_ffi_rustbuffer_reserve(
    buf: RustBuffer,
    additional: i64,
    status: &mut RustCallStatus,
) -> RustBuffer {
    call(status, || {
        let mut bytes = buf.into_vec();
        bytes.reserve(additional as usize);
        Ok(RustBuffer::from_vec(bytes))
    })
}

// --- Integrity: the numbers that the Kotlin bindings compare before the first call ---

#[no_mangle]
pub extern "C" fn ffi_knhom_ffi_uniffi_contract_version() -> i32 {
    CONTRACT_VERSION
}

macro_rules! checksums {
    ($($name:ident = $value:expr;)*) => {
        $(
            #[no_mangle]
            pub extern "C" fn $name() -> i32 {
                $value
            }
        )*
    };
}

checksums! {
    uniffi_knhom_ffi_checksum_constructor_composer_new = 41203;
    uniffi_knhom_ffi_checksum_constructor_engine_new = 18822;
    uniffi_knhom_ffi_checksum_constructor_engine_seed = 9517;
    uniffi_knhom_ffi_checksum_method_composer_press = 52761;
    uniffi_knhom_ffi_checksum_method_composer_view = 30418;
    uniffi_knhom_ffi_checksum_method_engine_convert = 7705;
    uniffi_knhom_ffi_checksum_method_engine_data_version = 61290;
    uniffi_knhom_ffi_checksum_method_engine_export_user = 23364;
    uniffi_knhom_ffi_checksum_method_engine_import_user = 45871;
    uniffi_knhom_ffi_checksum_method_engine_learn = 12059;
    uniffi_knhom_ffi_checksum_method_engine_suggest = 38846;
    uniffi_knhom_ffi_checksum_method_engine_suggest_after = 27133;
    uniffi_knhom_ffi_checksum_method_engine_unlearn = 59402;
}

// --- Futures: this library has no async calls, so no future handle ever exists ---

type ContinuationCallback = extern "C" fn(data: i64, poll_result: i8);

macro_rules! futures {
    ($($poll:ident, $cancel:ident, $free:ident, $complete:ident -> $ty:ty;)*) => {
        $(
            #[no_mangle]
            pub extern "C" fn $poll(_handle: i64, _callback: ContinuationCallback, _data: i64) {}

            #[no_mangle]
            pub extern "C" fn $cancel(_handle: i64) {}

            #[no_mangle]
            pub extern "C" fn $free(_handle: i64) {}

            #[no_mangle]
            pub extern "C" fn $complete(handle: i64, status: &mut RustCallStatus) -> $ty {
                call(status, || -> Result<$ty, KnhomError> { panic!("no future has handle {}", handle) })
            }
        )*
    };
}

futures! {
    ffi_knhom_ffi_rust_future_poll_u8, ffi_knhom_ffi_rust_future_cancel_u8, ffi_knhom_ffi_rust_future_free_u8, ffi_knhom_ffi_rust_future_complete_u8 -> i32;
    ffi_knhom_ffi_rust_future_poll_i8, ffi_knhom_ffi_rust_future_cancel_i8, ffi_knhom_ffi_rust_future_free_i8, ffi_knhom_ffi_rust_future_complete_i8 -> i8;
    ffi_knhom_ffi_rust_future_poll_u16, ffi_knhom_ffi_rust_future_cancel_u16, ffi_knhom_ffi_rust_future_free_u16, ffi_knhom_ffi_rust_future_complete_u16 -> i32;
    ffi_knhom_ffi_rust_future_poll_i16, ffi_knhom_ffi_rust_future_cancel_i16, ffi_knhom_ffi_rust_future_free_i16, ffi_knhom_ffi_rust_future_complete_i16 -> i16;
    ffi_knhom_ffi_rust_future_poll_u32, ffi_knhom_ffi_rust_future_cancel_u32, ffi_knhom_ffi_rust_future_free_u32, ffi_knhom_ffi_rust_future_complete_u32 -> i32;
    ffi_knhom_ffi_rust_future_poll_i32, ffi_knhom_ffi_rust_future_cancel_i32, ffi_knhom_ffi_rust_future_free_i32, ffi_knhom_ffi_rust_future_complete_i32 -> i32;
    ffi_knhom_ffi_rust_future_poll_u64, ffi_knhom_ffi_rust_future_cancel_u64, ffi_knhom_ffi_rust_future_free_u64, ffi_knhom_ffi_rust_future_complete_u64 -> i64;
    ffi_knhom_ffi_rust_future_poll_i64, ffi_knhom_ffi_rust_future_cancel_i64, ffi_knhom_ffi_rust_future_free_i64, ffi_knhom_ffi_rust_future_complete_i64 -> i64;
    ffi_knhom_ffi_rust_future_poll_f32, ffi_knhom_ffi_rust_future_cancel_f32, ffi_knhom_ffi_rust_future_free_f32, ffi_knhom_ffi_rust_future_complete_f32 -> f32;
    ffi_knhom_ffi_rust_future_poll_f64, ffi_knhom_ffi_rust_future_cancel_f64, ffi_knhom_ffi_rust_future_free_f64, ffi_knhom_ffi_rust_future_complete_f64 -> f64;
    ffi_knhom_ffi_rust_future_poll_rust_buffer, ffi_knhom_ffi_rust_future_cancel_rust_buffer, ffi_knhom_ffi_rust_future_free_rust_buffer, ffi_knhom_ffi_rust_future_complete_rust_buffer -> RustBuffer;
    ffi_knhom_ffi_rust_future_poll_void, ffi_knhom_ffi_rust_future_cancel_void, ffi_knhom_ffi_rust_future_free_void, ffi_knhom_ffi_rust_future_complete_void -> ();
}
