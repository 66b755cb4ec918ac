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

-- notice periods: UA26000009 past its date, UA26000007 not yet
INSERT INTO pm_cust_wypowiedzenie_umowy VALUES
  ('UA26000009', '2026-01-31', '1 miesiąc', '1', ''), ('UA26000007', '2099-01-31', '3 miesiące', '3', '');
INSERT INTO pm_cust_v_wygasniecie_umowy VALUES
  ('UA26000001', '5001_umowy_ie_umowy', 'tomasz@example.com', 'http://127.0.0.1:8080/umowa/5001');

-- a contract, an access request and a rights change at their automatic steps
INSERT INTO processes (id, processdefinitionid, packageid, name, state, resourcerequesterid, created, started, laststatetime) VALUES
  ('8001_umowy_ie_umowy', 'ie_umowy', 'umowy', 'Umowa', 'open.running', 'tomasz', 1765000000000, 1765000000000, 1765000000000),
  ('8002_umowy_ie_umowy_wniosek', 'ie_umowy_wniosek', 'umowy', 'Wniosek o dostęp', 'open.running', 'beata', 1765000000000, 1765000000000, 1765000000000),
  ('8003_umowy_ie_umowy_uprawnienia', 'ie_umowy_uprawnienia', 'umowy', 'Uprawnienia do umów', 'open.running', 'tomasz', 1765000000000, 1765000000000, 1765000000000),
  ('9001_kadry_wniosek_urlopowy', 'wniosek_urlopowy', 'ie_wniosek_urlopowy', 'Wniosek urlopowy', 'open.running', 'tomasz', 1765000000000, 1765000000000, 1765000000000);
INSERT INTO activities (id, processid, process, activitydefinitionid, name, state, created, laststatetime)
  SELECT '8100_' || id || '_' || d.def, id, oid, d.def, d.def, 'open.running', 1765000000000, 1765000000000
  FROM processes, (VALUES ('start'), ('koniec')) d(def) WHERE id LIKE '800%' OR id LIKE '900%';

-- leave requests: the external HR database, the approvers' roles
INSERT INTO externaldbconf (id, externaldbconfname, url, driver, login, password) VALUES
  (1, 'tabela_urlopow', '${hr.url}', 'org.h2.Driver', 'sa', '');
INSERT INTO pm_roles (roleid, name, packageid) VALUES
  ('zatwierdzajacy_urlop_laboratorium', 'Zatwierdzający urlop (laboratorium)', 'ie_wniosek_urlopowy'),
  ('zatwierdzajacy_urlop_instytut', 'Zatwierdzający urlop (instytut)', 'ie_wniosek_urlopowy');
INSERT INTO pm_position_role (positionid, roleid)
  SELECT 3, id FROM pm_roles WHERE roleid = 'zatwierdzajacy_urlop_laboratorium' UNION ALL
  SELECT 2, id FROM pm_roles WHERE roleid = 'zatwierdzajacy_urlop_instytut';
