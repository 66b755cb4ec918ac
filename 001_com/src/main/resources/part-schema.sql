-- Tables and views of part 001_com, in their plainest form (a view the code only reads is a table).

-- exchange rates and mass index structure, read from the M3 system
CREATE TABLE pm_eris_v_KursWaluty_M3 (
  waluta VARCHAR(3),
  data_kursu DATE,
  kurs DECIMAL(12,4)
);

CREATE TABLE pm_eris_v_ZmianaINCI_Struktura_M3 (
  masa VARCHAR(50),
  opakowanieinci VARCHAR(255),
  zapasopakowaniazatwierdzony VARCHAR(50),
  zapasopakowaniakj VARCHAR(50)
);

-- connections to external databases (ExternalDBConf)
CREATE TABLE externaldbconf (
  id BIGINT PRIMARY KEY,
  externaldbconfname VARCHAR(255),
  url VARCHAR(1000),
  driver VARCHAR(255),
  login VARCHAR(100),
  password VARCHAR(100)
);
