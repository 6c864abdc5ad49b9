CREATE TABLE ratings (oid TEXT PRIMARY KEY, entity_table_name TEXT, entity_oid TEXT, rating INTEGER)
