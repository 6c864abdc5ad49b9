CREATE TABLE users (oid TEXT PRIMARY KEY, ident TEXT, first_name TEXT, last_name TEXT, email TEXT, icon_url TEXT)
