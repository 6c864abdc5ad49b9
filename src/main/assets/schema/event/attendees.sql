CREATE TABLE attendees (oid TEXT PRIMARY KEY, ident TEXT, first_name TEXT, last_name TEXT, sort_key TEXT, updated_at TEXT, updated_by TEXT)
