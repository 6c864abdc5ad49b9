CREATE TABLE bookmarks (oid TEXT PRIMARY KEY, entity_table_name TEXT, entity_oid TEXT)
