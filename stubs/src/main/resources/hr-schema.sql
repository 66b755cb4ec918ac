-- Stand-in for the HR database (an outside system the parts reach through ExternalDBConf
-- "tabela_urlopow"): its companies and the employees' leave days.
CREATE TABLE dbo.Firmy (
  id INT PRIMARY KEY,
  nazwaskrocona VARCHAR(255)
);

CREATE TABLE dbo.urlopyDlaObiegu (
  nazwisko VARCHAR(100),
  imie_pierwsze VARCHAR(100),
  jakie_dni VARCHAR(255),
  dni_zostalo INT,
  ile_wykorzystano INT,
  IZ_Dni INT,
  Dni_Ur_ZPR INT,
  id_firmy INT
);
