CREATE TABLE launch_items (oid TEXT PRIMARY KEY, name TEXT, url TEXT, app_url TEXT, locked INTEGER DEFAULT 0)
