CREATE TABLE app_settings (oid TEXT PRIMARY KEY, value TEXT)
