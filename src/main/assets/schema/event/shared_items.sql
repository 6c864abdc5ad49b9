CREATE TABLE shared_items (oid TEXT PRIMARY KEY, entity_table_name TEXT, entity_oid TEXT, share_type TEXT)
