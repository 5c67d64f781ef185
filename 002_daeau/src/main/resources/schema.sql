CREATE TABLE IF NOT EXISTS qualitometres_points_operations (codequalitometre double precision, codeoperation double precision,
  datedebut timestamp, heuredebut timestamp, datefin timestamp, heurefin timestamp, commentaires text, codepoint double precision,
  codeproducteur double precision, supportbiologique double precision, qualification double precision, statut double precision,
  localisation varchar, jobexecutionid bigint);
CREATE TABLE IF NOT EXISTS prelevements (numprelevement double precision, codequalitometre double precision, datedebut timestamp,
  heuredebut timestamp, commentaire text, codeproducteurprincipal double precision, referenceproducteurprincipal varchar,
  codesupportprincipal double precision, codeoperation double precision, niveaupiezoavantprelevement double precision,
  representativite varchar(5), operateur double precision, profdebut double precision, proffin double precision,
  codelaboprincipal double precision, codelieuprincipal double precision, codedifficulteprincipal double precision,
  codefractionprincipal double precision, codemethodefractionprincipal double precision);
CREATE TABLE IF NOT EXISTS prelevements_echantillons (numechantillon double precision, numprelevement double precision,
  datedebut timestamp, heuredebut timestamp, reference varchar, commentaire text, methodeconservation varchar(5),
  codequalitometre double precision);
CREATE TABLE IF NOT EXISTS prelevements_finalites (numprelevement double precision, codefinalite varchar, codequalitometre double precision);
CREATE TABLE IF NOT EXISTS codes_sandre (champ varchar, code integer, libelle varchar, commentaire text, datecreation timestamp, datemaj timestamp);
CREATE TABLE IF NOT EXISTS intervenants (codeintervenant double precision primary key, codesandre varchar(17), siret varchar(14), nom varchar(255));
CREATE TABLE IF NOT EXISTS communes (codecommune varchar(5) primary key, codepays varchar(5), x double precision, y double precision,
  projection integer, email varchar(255), telephone varchar(50));
CREATE TABLE IF NOT EXISTS masses_eaux (code_me varchar primary key, code_europeen varchar, libelle varchar, commentaire text);
CREATE TABLE IF NOT EXISTS lien_qualito_masse_eau (codequalitometre double precision, code_me varchar);
CREATE TABLE IF NOT EXISTS lien_qualito_intervenants (codequalitometre double precision, codeintervenant double precision,
  datedebut timestamp, datefin timestamp, referenceinterne varchar, typeintervenant integer, codecontact integer);
CREATE TABLE IF NOT EXISTS reperes_qualito (codequalitometre integer, datedebut timestamp, datefin timestamp, hauteur double precision,
  origine varchar, commentaires text);
CREATE TABLE IF NOT EXISTS systemes_altimetriques_qualito (codequalitometre integer, codenature integer, datedebut timestamp,
  datefin timestamp, altitude double precision, systemealtimetrique integer, modeobtention integer, commentaire text);
CREATE TABLE IF NOT EXISTS installations (codeinstallation integer primary key, datemaj timestamp, loginmaj varchar);
CREATE TABLE IF NOT EXISTS installations_forages (codeinstallation integer primary key, dateforage timestamp, profondeur double precision);
CREATE TABLE IF NOT EXISTS lien_forages_aquifere (codeinstallation integer, codeaquifere integer, numeroordre integer,
  profondeur double precision, commentaire text);
CREATE TABLE IF NOT EXISTS lien_forages_lithologies (codeinstallation integer, codelithologie integer, ordre integer,
  epaisseur double precision, commentaire text);
CREATE TABLE IF NOT EXISTS lien_installations_amenagements (codeinstallation integer, datedebut timestamp, datefin timestamp,
  description text, valeur double precision, typeamenagement integer, codecle integer);
CREATE TABLE IF NOT EXISTS lien_installations_info_geo (codeinstallation integer, carteign varchar, cartegeologique varchar,
  parcelle varchar, section varchar);
CREATE TABLE IF NOT EXISTS lien_installations_intervenants (codeinstallation integer, codeintervenant double precision,
  datedebut timestamp, datefin timestamp, referenceinterne varchar, typeintervenant integer, codecontact integer);
CREATE TABLE IF NOT EXISTS lien_installations_usages (codeinstallation integer, datedebut timestamp, datefin timestamp,
  codeusage integer, description text);
CREATE TABLE IF NOT EXISTS tubages_forages (codeinstallation integer, ordre integer, profondeurdebut double precision,
  profondeurfin double precision, codeaquifere integer, toitaquifere double precision, fondaquifere double precision,
  diametretubageinterne double precision, diametretubageexterne double precision, crepine boolean, codematerieau integer,
  cimentation boolean, numcolonne integer);
CREATE TABLE IF NOT EXISTS job_logs (id serial primary key, jobexecutionid bigint, date timestamp default now(), state varchar,
  value text, station varchar);
