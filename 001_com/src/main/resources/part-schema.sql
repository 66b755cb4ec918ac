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

-- analytic segments of the invoice decree (and of the institutes), with their exceptions
CREATE TABLE pm_eris_segmenty_analityki (
  id INT,
  segment VARCHAR(50),
  id_wymiar VARCHAR(20),
  opis VARCHAR(255),
  user_login VARCHAR(100),
  wymiarTyp VARCHAR(20),
  warunek_wyd_reklam VARCHAR(3),
  wlasciciel VARCHAR(100),
  kwota_weryfikacji DECIMAL(14,2)
);

CREATE TABLE pm_eris_segmenty_analityki_instytuty (
  id INT,
  segment VARCHAR(50),
  id_wymiar VARCHAR(20),
  opis VARCHAR(255),
  user_login VARCHAR(100)
);

CREATE TABLE pm_eris_segmenty_wyjatki (
  id INT,
  W_nad VARCHAR(20),
  SG_nad VARCHAR(50),
  W_pod VARCHAR(20),
  SG_pod_od VARCHAR(50),
  SG_pod_do VARCHAR(50)
);

CREATE TABLE pm_eris_segmenty_wyjatki_instytuty (
  id INT,
  W_nad VARCHAR(20),
  SG_nad VARCHAR(50),
  W_pod VARCHAR(20),
  SG_pod_od VARCHAR(50),
  SG_pod_do VARCHAR(50)
);

-- the acceptors of an invoice by level (p0 .. p3), read by dbo.pobierzAkceptujacych
CREATE TABLE pm_cust_akceptacje_faktur (
  process_key VARCHAR(100),
  osoba_p0 VARCHAR(255) DEFAULT '',
  osoba_p1 VARCHAR(255) DEFAULT '',
  osoba_p2 VARCHAR(255) DEFAULT '',
  osoba_p3 VARCHAR(255) DEFAULT ''
);

CREATE ALIAS pobierzAkceptujacych AS $$
java.sql.ResultSet pobierz(java.sql.Connection c, String processKey) throws java.sql.SQLException {
    java.sql.PreparedStatement s = c.prepareStatement("SELECT osoba_p0, osoba_p1, osoba_p2, osoba_p3"
        + " FROM pm_cust_akceptacje_faktur WHERE process_key = ?");
    s.setString(1, processKey);
    return s.executeQuery();
}
$$;

-- order lines with the quantities realized and issued (from M3), read by the order functions
CREATE TABLE pm_cust_zamowienia_pozycje (
  nr_zamowienia VARCHAR(50),
  indeks VARCHAR(50),
  nazwa VARCHAR(255),
  zamowione INT,
  zrealizowane INT,
  wydane INT
);

CREATE ALIAS PobierzRozniceZamowienia AS $$
java.sql.ResultSet pobierz(java.sql.Connection c, String zamowienie) throws java.sql.SQLException {
    java.sql.PreparedStatement s = c.prepareStatement("SELECT indeks, nazwa, zamowione, zrealizowane,"
        + " zamowione - zrealizowane AS roznica FROM pm_cust_zamowienia_pozycje WHERE nr_zamowienia = ? ORDER BY indeks");
    s.setString(1, zamowienie);
    return s.executeQuery();
}
$$;

CREATE ALIAS PobierzWydanePozycje AS $$
java.sql.ResultSet pobierz(java.sql.Connection c, String zamowienie) throws java.sql.SQLException {
    java.sql.PreparedStatement s = c.prepareStatement("SELECT indeks, nazwa, zamowione, wydane,"
        + " zamowione - wydane AS roznica FROM pm_cust_zamowienia_pozycje WHERE nr_zamowienia = ? ORDER BY indeks");
    s.setString(1, zamowienie);
    return s.executeQuery();
}
$$;

-- users with the right to a contract: those whose protection condition on a document class lists it
CREATE ALIAS PobierzUprawnionychUzytkownikow AS $$
java.sql.ResultSet pobierz(java.sql.Connection c, String idUmowy) throws java.sql.SQLException {
    java.sql.PreparedStatement s = c.prepareStatement("SELECT DISTINCT p.userid, u.firstname + ' ' + u.lastname AS username"
        + " FROM pm_docprotections p JOIN usertable u ON u.userid = p.userid"
        + " WHERE p.condition LIKE '%''' + ? + '''%' ORDER BY p.userid");
    s.setString(1, idUmowy);
    return s.executeQuery();
}
$$;

-- Emigo order schedules, and the stored query of the order data (ExecuteQueryDataChooser)
CREATE TABLE pm_eris_zamowienia_emigo (
  nr_zamowienia VARCHAR(50),
  indeks VARCHAR(50),
  nazwa VARCHAR(255),
  ilosc DECIMAL(12,2),
  data_dostawy DATE
);

INSERT INTO pm_cuf_queries (name, query) VALUES ('zam_nr_emigo_dane',
  'SELECT nr_zamowienia, indeks, nazwa, ilosc, data_dostawy FROM pm_eris_zamowienia_emigo WHERE nr_zamowienia = :query ORDER BY indeks');

-- powers of attorney: the amount (and prepayment amount) up to which a user accepts an invoice
CREATE TABLE pm_eris_pelnomocnictwa (
  user_login VARCHAR(100),
  kwota DECIMAL(14,2),
  kwota_przedplata DECIMAL(14,2)
);

CREATE TABLE pm_eris_pelnomocnictwa_instytuty (
  user_login VARCHAR(100),
  kwota DECIMAL(14,2),
  kwota_przedplata DECIMAL(14,2)
);

-- invoices near their payment date, with whom to remind (a view the code only reads)
CREATE TABLE pm_eris_v_termin_platnosci (
  dni VARCHAR(10),
  processid VARCHAR(100),
  userid VARCHAR(100),
  id_dokumentu VARCHAR(50),
  termin_platnosci VARCHAR(20),
  email VARCHAR(255)
);

-- stored queries (type N: normal, C: with the typed text) and their columns, for GetData
CREATE TABLE pm_cust_query (
  datakey VARCHAR(100),
  type VARCHAR(1),
  query VARCHAR(8000)
);

CREATE TABLE pm_cust_columns (
  datakey VARCHAR(100),
  column_name VARCHAR(100),
  column_type VARCHAR(50)
);

-- dictionaries whose codes Tools/TableMethods/SelectMethods reads: payment forms, business units,
-- plants, countries, currencies
CREATE TABLE pm_cust_forma_platnosci (kod VARCHAR(10));
CREATE TABLE pm_cust_jednostki (kod VARCHAR(10));
CREATE TABLE pm_cust_zaklady (zaklad_symbol VARCHAR(10));
CREATE TABLE pm_cust_kraj (klucz_kraju VARCHAR(3));
CREATE TABLE pm_cust_waluty (kod_iso VARCHAR(3));

-- process types excluded from substitutions by default, and the users excepted from an exclusion
CREATE TABLE pm_cust_zastepstwa_wykluczenie_domyslnie (
  id INT PRIMARY KEY,
  process_def VARCHAR(100)
);

CREATE TABLE pm_cust_zastepstwa_wykluczenie_wyjatki (
  process_def_id INT,
  userid VARCHAR(100)
);

-- notice periods of contracts (written by umowy.P0047EndProcess, closed by P0047ZakonczUmowe)
CREATE TABLE pm_cust_wypowiedzenie_umowy (
  id_umowy VARCHAR(50),
  data_do VARCHAR(20),
  wypowiedzenie_okres VARCHAR(50),
  wypowiedzenie_liczba VARCHAR(20),
  status VARCHAR(10)
);

-- contracts to close: still open and past their date
CREATE VIEW pm_cust_v_zamkniecie_umowy AS
  SELECT id_umowy FROM pm_cust_wypowiedzenie_umowy
  WHERE status = '' AND data_do IS NOT NULL AND data_do <> '' AND CAST(data_do AS DATE) <= CURRENT_DATE;

-- contracts near their end, with whom to remind (a view the code only reads)
CREATE TABLE pm_cust_v_wygasniecie_umowy (
  id_umowy VARCHAR(50),
  processId VARCHAR(100),
  osoba_odpowiedzialna VARCHAR(255),
  link VARCHAR(1000)
);

-- the index of contract processes: their variables, one row a process
CREATE VIEW pm_idx_ie_umowy AS
  SELECT p.id AS processid,
    (SELECT variablevaluevchar FROM processdata d WHERE d.process = p.oid AND d.variabledefinitionid = 'id_umowy') AS id_umowy,
    (SELECT variablevaluevchar FROM processdata d WHERE d.process = p.oid AND d.variabledefinitionid = 'nr_umowy') AS nr_umowy,
    (SELECT variablevaluevchar FROM processdata d WHERE d.process = p.oid AND d.variabledefinitionid = 'nr_kontrahenta') AS nr_kontrahenta,
    (SELECT variablevaluevchar FROM processdata d WHERE d.process = p.oid AND d.variabledefinitionid = 'nazwa_kontrahenta') AS nazwa_kontrahenta,
    (SELECT variablevaluevchar FROM processdata d WHERE d.process = p.oid AND d.variabledefinitionid = 'data_zawarcia') AS data_zawarcia,
    (SELECT variablevaluevchar FROM processdata d WHERE d.process = p.oid AND d.variabledefinitionid = 'status_procesu') AS status_procesu,
    (SELECT variablevaluevchar FROM processdata d WHERE d.process = p.oid AND d.variabledefinitionid = 'rodzaj_dokumentu') AS rodzaj_dokumentu,
    (SELECT variablevaluevchar FROM processdata d WHERE d.process = p.oid AND d.variabledefinitionid = 'typ_umowy') AS typ_umowy
  FROM processes p WHERE p.processdefinitionid = 'ie_umowy';

-- the binder of a new contract: one binder a contract process
CREATE ALIAS PobierzNumerSegregatora AS $$
String pobierz(java.sql.Connection c) throws java.sql.SQLException {
    java.sql.ResultSet r = c.createStatement().executeQuery(
        "SELECT COUNT(*) FROM processes WHERE processdefinitionid = 'ie_umowy'");
    r.next();
    return "SEG/" + r.getInt(1);
}
$$;

-- orders: the types (the descriptions of VAT and non-VAT lines and the VAT threshold), the amounts
-- users order up to without acceptance by cost centre
CREATE TABLE pm_eris_zam_typ (
  typ VARCHAR(50),
  opis_vat VARCHAR(20),
  opis_bez_vat VARCHAR(20),
  kwota_warunku_vat DECIMAL(14,2)
);

CREATE TABLE pm_eris_pelnomocnictwa_zamowienia (
  user_login VARCHAR(100),
  mpk VARCHAR(255),
  kwota DECIMAL(14,2)
);

-- open tasks of a definition (a prefix of its id) waiting for the scheduler: goal sheets, periodic
-- reviews, and orders ready to be issued
CREATE ALIAS PobierzArkuszeCelow AS $$
java.sql.ResultSet pobierz(java.sql.Connection c, String definicja) throws java.sql.SQLException {
    java.sql.PreparedStatement s = c.prepareStatement("SELECT id AS activityid, processid FROM activities"
        + " WHERE activitydefinitionid LIKE ? || '%' AND state LIKE 'open%' ORDER BY oid");
    s.setString(1, definicja);
    return s.executeQuery();
}
$$;

CREATE ALIAS PobierzOczekujaceRO AS $$
java.sql.ResultSet pobierz(java.sql.Connection c, String definicja) throws java.sql.SQLException {
    java.sql.PreparedStatement s = c.prepareStatement("SELECT * FROM PobierzArkuszeCelow(?)");
    s.setString(1, definicja);
    return s.executeQuery();
}
$$;

CREATE ALIAS PobierzZamowieniaDoWydania AS $$
java.sql.ResultSet pobierz(java.sql.Connection c, String definicja) throws java.sql.SQLException {
    java.sql.PreparedStatement s = c.prepareStatement("SELECT a.id, a.processid FROM activities a"
        + " JOIN processdata d ON d.process = a.process AND d.variabledefinitionid = 'status_zamowienia'"
        + " WHERE a.activitydefinitionid LIKE ? || '%' AND a.state LIKE 'open%'"
        + " AND d.variablevaluevchar = 'Gotowe do wydania' ORDER BY a.oid");
    s.setString(1, definicja);
    return s.executeQuery();
}
$$;

-- mail templates by key (<package>_<process>_<activity>): the template, its recipients and variables
CREATE TABLE pm_cust_mail_template (
  mt_key VARCHAR(255),
  mt_name VARCHAR(255),
  mt_subject VARCHAR(255),
  mt_path VARCHAR(1000),
  mt_own_task VARCHAR(3)
);

CREATE TABLE pm_cust_mail_template_data (
  mt_key VARCHAR(255),
  mtd_recipient_type VARCHAR(20),
  mtd_recipient VARCHAR(255),
  mtd_excluded VARCHAR(1)
);

CREATE TABLE pm_cust_mail_template_variable (
  mt_key VARCHAR(255),
  mtv_key VARCHAR(255),
  mtv_value VARCHAR(1000)
);

-- competences expected of each employee (group 1: company, 2: specialist, 3: managerial)
CREATE TABLE pm_cust_kompetencje (
  uzytkownik VARCHAR(100),
  kompetencje VARCHAR(255),
  grupa VARCHAR(1),
  poziom_oczekiwany VARCHAR(20)
);

-- attitudes assessed in a periodic review
CREATE TABLE pm_cust_ocena_postawy (
  postawa VARCHAR(255)
);
