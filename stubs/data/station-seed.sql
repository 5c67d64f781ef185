-- Example reference data for the stand-ins (stubs/data): the landmark and altimetry system of the
-- example ADES piezometer, and a few SANDRE codes. Re-runnable.
DELETE FROM station_piezometer_landmarks WHERE code = '07548X0009';
DELETE FROM station_piezometer_altimetry WHERE code = '07548X0009';
INSERT INTO station_piezometer_landmarks (code, datedebut, hauteur) VALUES ('07548X0009', '2000-01-01', 0.5);
INSERT INTO station_piezometer_altimetry (code, datedebut, altitude) VALUES ('07548X0009', '2000-01-01', 100);
DELETE FROM codes_sandre WHERE champ = 'NATURE_BSS';
INSERT INTO codes_sandre (champ, code, libelle) VALUES ('NATURE_BSS', 6, 'FORAGE'), ('NATURE_BSS', 7, 'PUITS');
