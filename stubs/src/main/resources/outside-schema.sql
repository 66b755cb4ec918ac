-- Stand-in for the tables of systems outside the project that the parts read in the platform
-- database: the M3 linked server (M3BETA.M3FDBEZP.ERISOBIEG.*, see SQLFinder).
CREATE SCHEMA M3BETA_M3FDBEZP_ERISOBIEG;

CREATE TABLE M3BETA_M3FDBEZP_ERISOBIEG.ZamowienieNaglowek (
  NumerZamowieniaMPM VARCHAR(50),
  NrWZ VARCHAR(50),
  DataDostawy VARCHAR(20)
);
