CREATE TABLE surveys (oid TEXT PRIMARY KEY, activity_oid TEXT, name TEXT, survey_type TEXT)
