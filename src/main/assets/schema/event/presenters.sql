CREATE TABLE presenters (oid TEXT PRIMARY KEY, activity_oid TEXT, person_oid TEXT, display_name TEXT, title TEXT, company TEXT, role TEXT, avatar_url TEXT, position INTEGER)
