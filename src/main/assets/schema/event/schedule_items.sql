CREATE TABLE schedule_items (oid TEXT PRIMARY KEY, entity_table_name TEXT, entity_oid TEXT)
