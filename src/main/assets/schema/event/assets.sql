CREATE TABLE assets (oid TEXT PRIMARY KEY, entity_table_name TEXT, entity_oid TEXT, asset_type TEXT, caption TEXT, asset_path TEXT, asset_url TEXT, thumbnail_url TEXT, position INTEGER)
