CREATE TABLE event_settings (name TEXT PRIMARY KEY, value TEXT)
