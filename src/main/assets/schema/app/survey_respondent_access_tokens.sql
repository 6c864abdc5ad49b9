CREATE TABLE survey_respondent_access_tokens (oid TEXT PRIMARY KEY, access_token TEXT, expires_at INTEGER)
