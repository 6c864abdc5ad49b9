CREATE TABLE notes (oid TEXT PRIMARY KEY, entity_table_name TEXT, entity_oid TEXT, text TEXT)
