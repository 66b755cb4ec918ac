-- Example data of part 001_com: exchange rates and the structure of two mass indexes.
INSERT INTO pm_eris_v_KursWaluty_M3 VALUES
  ('EUR', '2026-12-01', 4.2345), ('USD', '2026-12-01', 3.9871), ('EUR', '2026-12-02', 4.2411);
INSERT INTO pm_eris_v_ZmianaINCI_Struktura_M3 VALUES
  ('M-100', 'Worek 25 kg', '120', '40'), ('M-100', 'Paleta 1000 kg', '3', '1'), ('M-200', 'Beczka 200 l', '15', '0');

-- users of the P0047 examples
INSERT INTO usertable (userid, firstname, lastname, email, number) VALUES
  ('tomasz', 'Tomasz', 'Wiśniewski', 'tomasz@example.com', '101'),
  ('beata', 'Beata', 'Lewandowska', 'beata@example.com', '102');

-- archive: document classes, their indexes, the invoice class's action, templates
INSERT INTO pm_docclasses (name) VALUES ('Faktury'), ('Kwestionariusze'), ('Umowy'), ('Zamówienia');
INSERT INTO pm_docindexes (docclassid, name) SELECT id, 'nr_faktury' FROM pm_docclasses WHERE name = 'Faktury';
INSERT INTO pm_docindexes (docclassid, name) SELECT id, 'kontrahent' FROM pm_docclasses WHERE name = 'Faktury';
INSERT INTO pm_docindexes (docclassid, name) SELECT id, 'id_umowy' FROM pm_docclasses WHERE name = 'Umowy';
INSERT INTO pm_docactions (docclassid, actionsource, actiontype, actionvalue, actionvalue2)
  SELECT id, 'changeProcessData', 'rewriteIdxFromProcessToDoc', 'proces_obiegu_faktury', 'nr_faktury=nr_faktury&kontrahent=nazwa_dostawcy'
  FROM pm_docclasses WHERE name = 'Faktury';
INSERT INTO pm_doctemplates (name, templatepath) VALUES
  ('Faktura dekret', 'e:\plusmpm\Szablony\faktura_dekret.txt'), ('Rozmowy okresowe', 'e:\plusmpm\Szablony\rozmowy_okresowe.txt');

-- invoices FV/2026/15 (registered twice) and FV/2026/16
INSERT INTO processes (id, processdefinitionid, packageid, name, state, resourcerequesterid, created, started, laststatetime) VALUES
  ('3001_ie_faktury_proces_obiegu_faktury', 'proces_obiegu_faktury', 'ie_faktury', 'Faktura FV/2026/15', 'open.running', 'tomasz', 1765000000000, 1765000000000, 1765000000000),
  ('3002_ie_faktury_proces_obiegu_faktury', 'proces_obiegu_faktury', 'ie_faktury', 'Faktura FV/2026/15', 'open.running', 'tomasz', 1765100000000, 1765100000000, 1765100000000),
  ('3003_ie_faktury_proces_obiegu_faktury', 'proces_obiegu_faktury', 'ie_faktury', 'Faktura FV/2026/16', 'open.running', 'tomasz', 1765200000000, 1765200000000, 1765200000000);
INSERT INTO processdata (process, variabledefinitionid, variabletype, variablevaluevchar, variablevaluedbl)
  SELECT oid, 'nr_faktury', 'STRING', CASE WHEN id LIKE '3003%' THEN 'FV/2026/16' ELSE 'FV/2026/15' END, NULL FROM processes WHERE processdefinitionid = 'proces_obiegu_faktury' UNION ALL
  SELECT oid, 'nip', 'STRING', '5270000000', NULL FROM processes WHERE processdefinitionid = 'proces_obiegu_faktury' UNION ALL
  SELECT oid, 'nazwa_dostawcy', 'STRING', 'Chemia Sp. z o.o.', NULL FROM processes WHERE processdefinitionid = 'proces_obiegu_faktury' UNION ALL
  SELECT oid, 'data_rejestracji', 'STRING', CASE WHEN id LIKE '3001%' THEN '2026-12-06' ELSE '2026-12-07' END, NULL FROM processes WHERE processdefinitionid = 'proces_obiegu_faktury' UNION ALL
  SELECT oid, 'kwota_faktury_netto', 'FLOAT', NULL, 1230.5 FROM processes WHERE processdefinitionid = 'proces_obiegu_faktury';
INSERT INTO activities (id, processid, process, activitydefinitionid, name, state, resourceid, created, accepted, laststatetime)
  SELECT '4001_' || id || '_rejestracja', id, oid, 'rejestracja', 'Rejestracja faktury', 'open.running', 'tomasz', 1765000000000, 1765000000000, 1765000000000
  FROM processes WHERE id = '3001_ie_faktury_proces_obiegu_faktury';
INSERT INTO activitydata (activity, variabledefinitionid, variabletype, variablevaluevchar, variablevaluedbl)
  SELECT a.oid, d.variabledefinitionid, d.variabletype, d.variablevaluevchar, d.variablevaluedbl
  FROM activities a JOIN processdata d ON d.process = a.process WHERE a.id LIKE '4001_%';
INSERT INTO pm_documents (docclassid, description, username, created) SELECT id, 'Skan faktury', 'tomasz', 1765000000000 FROM pm_docclasses WHERE name = 'Faktury';
INSERT INTO pm_files (documentid, filename, filedate, content) SELECT MAX(id), 'fv_2026_15.pdf', '2026-12-06 10:00:00', X'255044462d' FROM pm_documents;
INSERT INTO pm_activity_documents (processid, activityid, documentid)
  SELECT '3001_ie_faktury_proces_obiegu_faktury', '4001_3001_ie_faktury_proces_obiegu_faktury_rejestracja', MAX(id) FROM pm_documents;
INSERT INTO pm_comments (processid, activityid, userid, username, comment, commenttime, commentdate, candelete) VALUES
  ('3001_ie_faktury_proces_obiegu_faktury', '4001_3001_ie_faktury_proces_obiegu_faktury_rejestracja', 'beata', 'Beata Lewandowska',
   'Proszę o dekret', 1765000100000, '2025-12-06 06:48:20', TRUE);
INSERT INTO pm_cust_akceptacje_faktur (process_key, osoba_p0, osoba_p1, osoba_p2, osoba_p3) VALUES
  ('3001_ie_faktury_proces_obiegu_faktury', 'Tomasz Wiśniewski', 'Beata Lewandowska', '', ''),
  ('3001_ie_faktury_proces_obiegu_faktury', 'Tomasz Wiśniewski', '', '', '');

-- decree segments
INSERT INTO pm_eris_segmenty_analityki (id, segment, id_wymiar, opis, user_login) VALUES
  (1, '500-01', '1', 'Koszty ogólne', 'all'), (2, '500-02', '1', 'Koszty działu', 'beata');
INSERT INTO pm_eris_segmenty_analityki_instytuty (id, segment, id_wymiar, opis, user_login) VALUES
  (1, '600-01', '2', 'Instytut badawczy', 'all');

-- contracts U/1 (registered twice) and U/2; tomasz has the right to U/1
INSERT INTO processes (id, processdefinitionid, packageid, name, state, resourcerequesterid, created, started, laststatetime) VALUES
  ('5001_umowy_ie_umowy', 'ie_umowy', 'umowy', 'Umowa U/1', 'open.running', 'tomasz', 1765000000000, 1765000000000, 1765000000000),
  ('5002_umowy_ie_umowy', 'ie_umowy', 'umowy', 'Umowa U/1', 'open.running', 'tomasz', 1765000000000, 1765000000000, 1765000000000),
  ('5003_umowy_ie_umowy', 'ie_umowy', 'umowy', 'Umowa U/2', 'open.running', 'tomasz', 1765000000000, 1765000000000, 1765000000000);
INSERT INTO processdata (process, variabledefinitionid, variabletype, variablevaluevchar)
  SELECT oid, 'typ_umowy', 'STRING', 'Umowa' FROM processes WHERE processdefinitionid = 'ie_umowy' UNION ALL
  SELECT oid, 'nr_umowy', 'STRING', CASE WHEN id LIKE '5003%' THEN 'U/2' ELSE 'U/1' END FROM processes WHERE processdefinitionid = 'ie_umowy' UNION ALL
  SELECT oid, 'nr_kontrahenta', 'STRING', 'K-17' FROM processes WHERE processdefinitionid = 'ie_umowy';
INSERT INTO pm_docprotections (docclassid, userid, isgroup, conditiontype, condition)
  SELECT c.id, 'tomasz', FALSE, 'compareValues', i.id || ' IN (''U/1'')' FROM pm_docclasses c JOIN pm_docindexes i ON i.docclassid = c.id
  WHERE c.name = 'Umowy';

-- order ZAM/1: M3 header, lines, Emigo schedule; an order process to copy from
INSERT INTO M3BETA_M3FDBEZP_ERISOBIEG.ZamowienieNaglowek VALUES ('ZAM/1', 'WZ/2026/301', '2026-12-10');
INSERT INTO pm_cust_zamowienia_pozycje VALUES
  ('ZAM/1', 'A-10', 'Kwas cytrynowy', 100, 60, 40), ('ZAM/1', 'B-20', 'Opakowanie 5 l', 20, 20, 20);
INSERT INTO pm_eris_zamowienia_emigo VALUES
  ('EM/7', 'A-10', 'Kwas cytrynowy', 50, '2026-12-15'), ('EM/7', 'C-30', 'Etykieta', 500, '2026-12-16');
INSERT INTO processes (id, processdefinitionid, packageid, name, state, resourcerequesterid, created, started, laststatetime) VALUES
  ('6001_ie_zamowienia_zamowienia', 'zamowienia', 'ie_zamowienia', 'Zamówienia', 'open.running', 'tomasz', 1765000000000, 1765000000000, 1765000000000);
INSERT INTO processdata (process, variabledefinitionid, variabletype, variablevaluevchar)
  SELECT oid, 'Initiator', 'STRING', 'tomasz' FROM processes WHERE id = '6001_ie_zamowienia_zamowienia' UNION ALL
  SELECT oid, 'zamawiajacy', 'STRING', 'beata' FROM processes WHERE id = '6001_ie_zamowienia_zamowienia' UNION ALL
  SELECT oid, 'skladajacy_zamowienie', 'STRING', 'beata' FROM processes WHERE id = '6001_ie_zamowienia_zamowienia';

-- a periodic review waiting on its questionnaire
INSERT INTO processes (id, processdefinitionid, packageid, name, state, resourcerequesterid, created, started, laststatetime) VALUES
  ('7001_kadry_rozmowy_okresowe', 'rozmowy_okresowe', 'kadry', 'Rozmowa okresowa', 'open.running', 'beata', 1765000000000, 1765000000000, 1765000000000);
INSERT INTO processdata (process, variabledefinitionid, variabletype, variablevaluevchar)
  SELECT oid, 'nazwisko_i_imie', 'STRING', 'Wiśniewski Tomasz' FROM processes WHERE id = '7001_kadry_rozmowy_okresowe';
INSERT INTO activities (id, processid, process, activitydefinitionid, name, state, resourceid, created, accepted, laststatetime)
  SELECT '7101_7001_kadry_rozmowy_okresowe_ocena', id, oid, 'ocena', 'Ocena', 'open.running', 'beata', 1765000000000, 1765000000000, 1765000000000
  FROM processes WHERE id = '7001_kadry_rozmowy_okresowe';
INSERT INTO activitydata (activity, variabledefinitionid, variabletype, variablevaluevchar)
  SELECT a.oid, d.variabledefinitionid, d.variabletype, d.variablevaluevchar
  FROM activities a JOIN processdata d ON d.process = a.process WHERE a.id = '7101_7001_kadry_rozmowy_okresowe_ocena';

-- invoice verification: accountants, registrars, superiors, powers of attorney
INSERT INTO usertable (userid, firstname, lastname, email, number) VALUES
  ('dyrektor', 'Dorota', 'Kowalczyk', 'dyrektor@example.com', '103'),
  ('ksiegowa', 'Krystyna', 'Mazur', 'ksiegowa@example.com', '104');
INSERT INTO grouptable (groupid, description) VALUES
  ('Księgowość', 'Księgowość'), ('Księgowość Instytuty', 'Księgowość instytutów'), ('Wprowadzający', 'Sekretariat'),
  ('Wprowadzający Instytuty', 'Sekretariat instytutów');
INSERT INTO groupuser (groupid, userid) VALUES
  ('Księgowość', 'ksiegowa'), ('Księgowość', 'beata'), ('Księgowość Instytuty', 'ksiegowa'), ('Wprowadzający', 'beata'),
  ('Wprowadzający Instytuty', 'tomasz');
INSERT INTO pm_positions (id, positionname, superiorid, ou) VALUES
  (1, 'Specjalista', 2, 'Dział zakupów'), (2, 'Kierownik', 3, 'Dział zakupów'), (3, 'Dyrektor', NULL, 'Zarząd');
INSERT INTO pm_userposition (userid, positionid) VALUES ('tomasz', 1), ('beata', 2), ('dyrektor', 3);
INSERT INTO pm_eris_pelnomocnictwa VALUES ('tomasz', 1000, 500), ('beata', 10000, 5000), ('dyrektor', 100000, 50000);
INSERT INTO pm_eris_pelnomocnictwa_instytuty VALUES ('tomasz', 50, 0), ('beata', 20000, 5000);

-- an invoice at its verification steps (the tools read and write the tasks' variables)
INSERT INTO processes (id, processdefinitionid, packageid, name, state, resourcerequesterid, created, started, laststatetime) VALUES
  ('3010_ie_faktury_proces_obiegu_faktury', 'proces_obiegu_faktury', 'ie_faktury', 'Faktura FV/2026/20', 'open.running', 'tomasz', 1765000000000, 1765000000000, 1765000000000);
INSERT INTO activities (id, processid, process, activitydefinitionid, name, state, created, laststatetime)
  SELECT '4010_' || id || '_' || d.def, id, oid, d.def, d.def, 'open.running', 1765000000000, 1765000000000
  FROM processes, (VALUES ('rejestracja'), ('weryfikacja'), ('weryfikacja_poziom_ii'), ('weryfikacja_poziom_iii')) d(def)
  WHERE id = '3010_ie_faktury_proces_obiegu_faktury';
-- its tasks' variables: 40000 zł decreed by tomasz; level I checks tomasz, level II his superior beata (the tool writes
-- her acceptance), level III hers, dyrektor, who is also the level III acceptor; a task is a LIKE pattern
-- ('weryfikacja%': every level, 'weryfikacja_poziom_i%': levels II and III)
INSERT INTO activitydata (activity, variabledefinitionid, variabletype, variablevaluevchar, variablevaluedbl)
  SELECT a.oid, v.name, v.type, v.vchar, v.dbl FROM activities a JOIN (VALUES
    ('weryfikacja%', 'kurs_waluty', 'FLOAT', NULL, 1.0), ('rejestracja', 'Initiator', 'STRING', 'tomasz', NULL),
    ('weryfikacja%', 'rodzaj_faktury', 'STRING', 'Faktura VAT', NULL), ('weryfikacja%', 'kwota', 'STRING', '40000', NULL),
    ('weryfikacja%', 'dekretacja_wykonawca_login', 'STRING', 'tomasz', NULL),
    ('weryfikacja%', 'osoba_odpowiedzialna_login', 'STRING', 'tomasz', NULL),
    ('weryfikacja%', 'poprzedni_uzytkownik', 'STRING', 'tomasz', NULL),
    ('weryfikacja%', 'poprzednie_zadanie', 'STRING', 'dekretacja', NULL),
    ('weryfikacja', 'pelnomocnictwo_status', 'STRING', '', NULL), ('weryfikacja', 'ksiegujacy', 'STRING', '', NULL),
    ('weryfikacja_poziom_i%', 'pelnomocnictwo_status', 'STRING', 'NIE', NULL),
    ('weryfikacja_poziom_i%', 'ksiegujacy', 'STRING', 'beata;ksiegowa', NULL),
    ('weryfikacja_poziom_ii', 'akceptujacy_poziom_i', 'STRING', 'beata', NULL),
    ('weryfikacja_poziom_ii', 'akceptacja_poziom_i_wykonawca', 'STRING', '', NULL),
    ('weryfikacja_poziom_ii', 'akceptacja_poziom_i_wykonawca_login', 'STRING', '', NULL),
    ('weryfikacja_poziom_ii', 'akceptacja_poziom_i_data', 'STRING', '', NULL),
    ('weryfikacja_poziom_iii', 'pelnomocnictwo', 'STRING', 'FALSE', NULL),
    ('weryfikacja_poziom_iii', 'akceptujacy_poziom_ii', 'STRING', 'dyrektor', NULL),
    ('weryfikacja_poziom_iii', 'akceptacja_poziom_ii_wykonawca', 'STRING', '', NULL),
    ('weryfikacja_poziom_iii', 'akceptacja_poziom_ii_wykonawca_login', 'STRING', '', NULL),
    ('weryfikacja_poziom_iii', 'akceptacja_poziom_ii_data', 'STRING', '', NULL),
    ('weryfikacja_poziom_iii', 'akceptujacy_poziom_iii', 'STRING', 'dyrektor', NULL),
    ('weryfikacja_poziom_iii', 'akceptacja_poziom_iii_wykonawca', 'STRING', '', NULL),
    ('weryfikacja_poziom_iii', 'akceptacja_poziom_iii_wykonawca_login', 'STRING', '', NULL),
    ('weryfikacja_poziom_iii', 'akceptacja_poziom_iii_data', 'STRING', '', NULL)
  ) v(task, name, type, vchar, dbl) ON a.activitydefinitionid LIKE v.task
  WHERE a.processid = '3010_ie_faktury_proces_obiegu_faktury';
INSERT INTO pm_eris_v_termin_platnosci VALUES
  ('3', '3001_ie_faktury_proces_obiegu_faktury', 'tomasz', 'FE26000015', '2026-12-20', 'tomasz@example.com'),
  ('1', '3002_ie_faktury_proces_obiegu_faktury', 'beata', 'FE26000016', '2026-12-18', 'beata@example.com');

-- decree segments: dimension 2 narrowed for tomasz by an exception on dimension 1's segment 500-01
INSERT INTO pm_eris_segmenty_analityki (id, segment, id_wymiar, opis, user_login) VALUES
  (3, '500-01', '1', 'Koszty ogólne', 'tomasz'), (4, 'K-100', '2', 'Koszty biura', 'all'), (5, 'K-200', '2', 'Koszty floty', 'all'),
  (6, 'K-300', '2', 'Koszty IT', 'all');
INSERT INTO pm_eris_segmenty_wyjatki (id, W_nad, SG_nad, W_pod, SG_pod_od, SG_pod_do) VALUES (1, '1', '500-01', '2', 'K-100', 'K-200');

-- stored queries of GetData
INSERT INTO pm_cust_query (datakey, type, query) VALUES
  ('waluty', 'N', 'SELECT waluta, kurs FROM pm_eris_v_KursWaluty_M3 WHERE data_kursu = :data ORDER BY waluta'),
  ('waluty', 'C', 'SELECT waluta, kurs FROM pm_eris_v_KursWaluty_M3 WHERE data_kursu = :data AND waluta LIKE :val ORDER BY waluta'),
  ('waluty_strony', 'N', 'SELECT waluta, kurs FROM pm_eris_v_KursWaluty_M3 WHERE data_kursu = :data ORDER BY waluta OFFSET :offset ROWS FETCH NEXT :limit ROWS ONLY');
INSERT INTO pm_cust_columns (datakey, column_name, column_type) VALUES ('waluty', 'waluta', 'S'), ('waluty', 'kurs', 'F'),
  ('waluty_strony', 'waluta', 'S'), ('waluty_strony', 'kurs', 'F');

-- dictionaries of SelectMethods
INSERT INTO pm_cust_forma_platnosci VALUES ('PRZ');
INSERT INTO pm_cust_jednostki VALUES ('1000');
INSERT INTO pm_cust_zaklady VALUES ('Z01');
INSERT INTO pm_cust_kraj VALUES ('PL');
INSERT INTO pm_cust_waluty VALUES ('EUR');

-- substitutions: process types, exclusions and exceptions
INSERT INTO pm_processtypes (sprocesstypename) VALUES ('proces_obiegu_faktury'), ('ie_umowy'), ('zamowienia');
INSERT INTO pm_cust_zastepstwa_wykluczenie_domyslnie VALUES (1, 'ie_umowy'), (2, 'zamowienia');
INSERT INTO pm_cust_zastepstwa_wykluczenie_wyjatki VALUES (1, 'beata');

-- saved form templates
INSERT INTO pm_form_templates (userid, processdefid, activitydefid, templatename, category, version, isdefault, data, blobdata) VALUES
  ('admin', 'proces_obiegu_faktury', 'rejestracja', 'Faktury::Dekret::v1', 'faktury', 1, TRUE,
   '{"grids":[{"title":"Pozycje dekretu","columns":["segment","kwota"]}],"fields":["nr_faktury"]}',
   STRINGTOUTF8('{"grids":[{"title":"Pozycje dekretu","columns":["segment","kwota"]}],"fields":["nr_faktury"]}')),
  ('admin', 'proces_obiegu_faktury', 'rejestracja', 'Faktury::Zakupy::v1', 'faktury', 1, FALSE,
   '{"grids":[{"title":"Inna"}]}', STRINGTOUTF8('{"grids":[{"title":"Inna"}]}')),
  ('admin', 'ie_umowy', 'rejestracja_umowy', 'Umowy::Umowa', 'umowy', 1, TRUE,
   '{"grids":[{"title":"Pozycje dekretu"}]}', STRINGTOUTF8('{"grids":[{"title":"Pozycje dekretu"}]}'));
