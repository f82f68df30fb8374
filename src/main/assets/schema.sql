CREATE TABLE IF NOT EXISTS C_CWARE (cwareid TEXT PRIMARY KEY, cwid TEXT, cwarename TEXT);
CREATE TABLE IF NOT EXISTS chapters (chapter_id TEXT PRIMARY KEY, cwid TEXT, title TEXT, sort INTEGER);
CREATE TABLE IF NOT EXISTS videos (video_id TEXT PRIMARY KEY, chapter_id TEXT, title TEXT, url TEXT,
  path_code TEXT, type INTEGER DEFAULT 1, free_flag TEXT DEFAULT '0', sort INTEGER);
CREATE TABLE IF NOT EXISTS download_records (user_id TEXT, cwareid TEXT, video_id TEXT, url TEXT, pass_key TEXT,
  local_path TEXT, state INTEGER DEFAULT 0, progress INTEGER DEFAULT 0, PRIMARY KEY (user_id, video_id));
CREATE TABLE IF NOT EXISTS purchases (user_id TEXT, subject_id TEXT, status INTEGER, PRIMARY KEY (user_id, subject_id));
