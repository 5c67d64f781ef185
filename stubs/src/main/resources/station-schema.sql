-- Stand-in for the station service's own storage (stubs.StationService): stations, and reference data
-- keyed by station code (so it can be loaded before the station exists).
CREATE TABLE IF NOT EXISTS station_qualitometers (id serial PRIMARY KEY, code varchar UNIQUE NOT NULL, jobexecutionid bigint);
CREATE TABLE IF NOT EXISTS station_piezometers (id serial PRIMARY KEY, code varchar UNIQUE NOT NULL, jobexecutionid bigint);
CREATE TABLE IF NOT EXISTS station_qualitometer_points (code varchar NOT NULL, codepoint integer NOT NULL,
  profdebut double precision, proffin double precision, datedebut timestamp, datefin timestamp, commentaire text);
CREATE TABLE IF NOT EXISTS station_piezometer_landmarks (code varchar NOT NULL, datedebut timestamp NOT NULL, datefin timestamp,
  hauteur double precision NOT NULL);
CREATE TABLE IF NOT EXISTS station_piezometer_altimetry (code varchar NOT NULL, datedebut timestamp NOT NULL, datefin timestamp,
  altitude double precision NOT NULL);
