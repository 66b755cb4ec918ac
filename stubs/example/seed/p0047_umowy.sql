-- Example data of part 001_com for contracts (umowy, umowyUprawnienia, umowyWniosek) and leave
-- requests (urlopy); run after p0047.sql.

-- the contracts' index variables of the seed's contracts U/1, U/1 and U/2
INSERT INTO processdata (process, variabledefinitionid, variabletype, variablevaluevchar)
  SELECT oid, 'id_umowy', 'STRING', 'UA2600000' || SUBSTRING(id, 4, 1) FROM processes WHERE processdefinitionid = 'ie_umowy' UNION ALL
  SELECT oid, 'nazwa_kontrahenta', 'STRING', 'Chemia Sp. z o.o.' FROM processes WHERE processdefinitionid = 'ie_umowy' UNION ALL
  SELECT oid, 'data_zawarcia', 'STRING', '2026-01-15' FROM processes WHERE processdefinitionid = 'ie_umowy' UNION ALL
  SELECT oid, 'status_procesu', 'STRING', CASE WHEN id LIKE '5003%' THEN 'W REJESTRACJI' ELSE 'Zarchiwizowana' END
    FROM processes WHERE processdefinitionid = 'ie_umowy' UNION ALL
  SELECT oid, 'rodzaj_dokumentu', 'STRING', 'Umowa handlowa' FROM processes WHERE processdefinitionid = 'ie_umowy';

-- contract document classes and their documents
INSERT INTO pm_docclasses (name) VALUES ('Umowy - oryginał'), ('Umowy - Word'), ('Umowy podpisane');
INSERT INTO pm_docindexes (docclassid, name)
  SELECT c.id, i.name FROM pm_docclasses c, (VALUES ('Id Umowy'), ('Data obowiązywania do'), ('Status umowy'),
    ('Sposób zamknięcia umowy')) i(name) WHERE c.name IN ('Umowy - oryginał', 'Umowy - Word', 'Umowy podpisane') ORDER BY c.id;
INSERT INTO pm_documents (docclassid, description, username, created)
  SELECT id, name, 'tomasz', 1765000000000 FROM pm_docclasses WHERE name IN ('Umowy - oryginał', 'Umowy - Word', 'Umowy podpisane');
INSERT INTO pm_docindexvalues (documentid, indexid, indexvalue)
  SELECT d.id, i.id, CASE i.name WHEN 'Id Umowy' THEN CASE WHEN c.name = 'Umowy podpisane' THEN 'UA26000009' ELSE 'UA26000001' END
    WHEN 'Data obowiązywania do' THEN '2026-12-31' WHEN 'Status umowy' THEN 'Nieaktywny' ELSE '' END
  FROM pm_documents d JOIN pm_docclasses c ON c.id = d.docclassid JOIN pm_docindexes i ON i.docclassid = c.id
  WHERE c.name IN ('Umowy - oryginał', 'Umowy - Word', 'Umowy podpisane');

-- the rights to contracts: the classes and indexes guarded, the groups of global and conditional rights
INSERT INTO pm_process_data (packageid, groupname, datakey, datavalue)
  SELECT 'ie_umowy', 'UprawnieniaDoUmow', 'umowyOryginalIdKlasy', CAST(id AS VARCHAR) FROM pm_docclasses WHERE name = 'Umowy - oryginał' UNION ALL
  SELECT 'ie_umowy', 'UprawnieniaDoUmow', 'umowyWordIdKlasy', CAST(id AS VARCHAR) FROM pm_docclasses WHERE name = 'Umowy - Word' UNION ALL
  SELECT 'ie_umowy', 'UprawnieniaDoUmow', 'umowyOryginalIdIndeksu', CAST(i.id AS VARCHAR) FROM pm_docindexes i JOIN pm_docclasses c
    ON c.id = i.docclassid WHERE c.name = 'Umowy - oryginał' AND i.name = 'Id Umowy' UNION ALL
  SELECT 'ie_umowy', 'UprawnieniaDoUmow', 'umowyWordIdIndeksu', CAST(i.id AS VARCHAR) FROM pm_docindexes i JOIN pm_docclasses c
    ON c.id = i.docclassid WHERE c.name = 'Umowy - Word' AND i.name = 'Id Umowy';
INSERT INTO pm_process_data (packageid, groupname, datakey, datavalue) VALUES
  ('ie_umowy', 'IdGrupyUmowZUprawnieniemGlobalnym', 'groupId', 'umowy_globalne'),
  ('ie_umowy', 'IdGrupyUmowZUprawnieniemWarunkowym', 'groupId', 'umowy_warunkowe');
INSERT INTO grouptable (groupid, description) VALUES ('umowy_globalne', 'Wszystkie umowy'), ('umowy_warunkowe', 'Wybrane umowy');
INSERT INTO groupuser (groupid, userid) VALUES ('umowy_globalne', 'dyrektor');
-- ksiegowa sees the active originals by their status (a condition on another index)
INSERT INTO pm_docprotections (docclassid, userid, isgroup, conditiontype, condition)
  SELECT c.id, 'ksiegowa', FALSE, 'compareValues', i.id || ' IN (''Aktywny'')' FROM pm_docclasses c JOIN pm_docindexes i
    ON i.docclassid = c.id WHERE c.name = 'Umowy - oryginał' AND i.name = 'Status umowy';

-- notice periods: UA26000009 past its date, UA26000007 not yet, UA26000001 closed at its date
INSERT INTO pm_cust_wypowiedzenie_umowy VALUES
  ('UA26000009', '2026-01-31', '1 miesiąc', '1', ''), ('UA26000007', '2099-01-31', '3 miesiące', '3', ''),
  ('UA26000001', '2026-06-30', '1 miesiąc', '1', 'X');
-- contracts near their end: UA26000002 has no one responsible
INSERT INTO pm_cust_v_wygasniecie_umowy VALUES
  ('UA26000002', '5002_umowy_ie_umowy', NULL, 'http://127.0.0.1:8080/umowa/5002'),
  ('UA26000001', '5001_umowy_ie_umowy', 'tomasz@example.com', 'http://127.0.0.1:8080/umowa/5001');

-- a contract (U/3), an access request, a rights change and a leave request at their automatic steps
INSERT INTO processes (id, processdefinitionid, packageid, name, state, resourcerequesterid, created, started, laststatetime) VALUES
  ('8001_umowy_ie_umowy', 'ie_umowy', 'umowy', 'Umowa', 'open.running', 'tomasz', 1765000000000, 1765000000000, 1765000000000),
  ('8002_umowy_ie_umowy_wniosek', 'ie_umowy_wniosek', 'umowy', 'Wniosek o dostęp', 'open.running', 'beata', 1765000000000, 1765000000000, 1765000000000),
  ('8003_umowy_ie_umowy_uprawnienia', 'ie_umowy_uprawnienia', 'umowy', 'Uprawnienia do umów', 'open.running', 'tomasz', 1765000000000, 1765000000000, 1765000000000),
  ('9001_kadry_wniosek_urlopowy', 'wniosek_urlopowy', 'ie_wniosek_urlopowy', 'Wniosek urlopowy', 'open.running', 'tomasz', 1765000000000, 1765000000000, 1765000000000);
INSERT INTO activities (id, processid, process, activitydefinitionid, name, state, created, laststatetime)
  SELECT '8100_' || id || '_' || d.def, id, oid, d.def, d.def, 'open.running', 1765000000000, 1765000000000
  FROM processes, (VALUES ('start'), ('koniec')) d(def) WHERE id LIKE '800%' OR id LIKE '900%';
-- their variables: on both tasks the initiator (and 8001's contract number, type and contractor); at
-- koniec what the end tools read: the contract UA26000004 archived (tomasz gets the right to it),
-- beata's access to it, ksiegowa's right added, tomasz's deputy during his leave, and the document
-- id that uprawnienia_fs.P0047SendEmail reads (it has no process of its own)
INSERT INTO processdata (process, variabledefinitionid, variabletype, variablevaluevchar)
  SELECT oid, 'Initiator', 'STRING', resourcerequesterid FROM processes WHERE id LIKE '800%' OR id LIKE '900%' UNION ALL
  SELECT oid, v.name, 'STRING', v.val FROM processes, (VALUES ('nr_umowy', 'U/3'), ('typ_umowy', 'Umowa'),
    ('nr_kontrahenta', 'K-17')) v(name, val) WHERE id = '8001_umowy_ie_umowy';
INSERT INTO activitydata (activity, variabledefinitionid, variabletype, variablevaluevchar)
  SELECT a.oid, d.variabledefinitionid, d.variabletype, d.variablevaluevchar
  FROM activities a JOIN processdata d ON d.process = a.process WHERE a.id LIKE '8100_%';
INSERT INTO activitydata (activity, variabledefinitionid, variabletype, variablevaluevchar, variablevaluelong)
  SELECT a.oid, v.name, CASE WHEN v.val IS NULL THEN 'INTEGER' ELSE 'STRING' END, v.val, v.num
  FROM activities a JOIN (VALUES
    ('8001', 'id_umowy', 'UA26000004', NULL), ('8001', 'data_obowiazywania_do', '2027-12-31', NULL),
    ('8001', 'okres_wypowiedzenia', '1 miesiąc', NULL), ('8001', 'okres_wypowiedzenia_liczba', NULL, 1),
    ('8001', 'sposob_zamkniecia_umowy', 'Wypowiedzenie', NULL), ('8001', 'uprawniony_uzytkownik_login', 'tomasz', NULL),
    ('8002', 'id_umowy', 'UA26000004', NULL), ('8002', 'wnioskujacy_o_dostep___login', 'beata', NULL),
    ('8003', 'identyfikator_umowy', 'UA26000004', NULL), ('8003', 'uzytkownik_login', 'ksiegowa', NULL),
    ('8003', 'status_zmiany', 'Dodaj', NULL), ('9001', 'osoba_wnioskujaca_o_urlop_login', 'tomasz', NULL),
    ('9001', 'zastepca_podczas_nieobecnosci1', 'beata', NULL), ('9001', 'urlop_od', '2027-01-04', NULL),
    ('9001', 'do_wlacznie', '2027-01-08', NULL), ('9001', 'id_dokumentu', 'FS/1', NULL)) v(p, name, val, num)
  ON a.processid LIKE v.p || '%' AND a.activitydefinitionid = 'koniec';

-- leave requests: the external HR database, the approvers' roles
INSERT INTO externaldbconf (id, externaldbconfname, url, driver, login, password) VALUES
  (1, 'tabela_urlopow', '${hr.url}', 'org.h2.Driver', 'sa', '');
INSERT INTO pm_roles (roleid, name, packageid) VALUES
  ('zatwierdzajacy_urlop_laboratorium', 'Zatwierdzający urlop (laboratorium)', 'ie_wniosek_urlopowy'),
  ('zatwierdzajacy_urlop_instytut', 'Zatwierdzający urlop (instytut)', 'ie_wniosek_urlopowy');
INSERT INTO pm_position_role (positionid, roleid)
  SELECT 3, id FROM pm_roles WHERE roleid = 'zatwierdzajacy_urlop_laboratorium' UNION ALL
  SELECT 2, id FROM pm_roles WHERE roleid = 'zatwierdzajacy_urlop_instytut';
