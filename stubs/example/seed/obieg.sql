-- Two documents of "obieg": registered by anna, verified by jan, waiting for the manager's acceptance.
INSERT INTO usertable (userid, firstname, lastname, email) VALUES
  ('anna', 'Anna', 'Nowak', 'anna@example.com'), ('jan', 'Jan', 'Kowalski', 'jan@example.com'),
  ('kierownik', 'Piotr', 'Zieliński', 'piotr@example.com');
INSERT INTO grouptable VALUES ('ksiegowosc', 'Księgowość');
INSERT INTO groupuser VALUES ('ksiegowosc', 'jan');
INSERT INTO processes (id, processdefinitionid, packageid, name, state, resourcerequesterid, created, started, laststatetime) VALUES
  ('1001_testpkg_obieg', 'obieg', 'testpkg', 'Obieg FV/1', 'open.running', 'anna', 1700000000000, 1700000000000, 1700000002000),
  ('1002_testpkg_obieg', 'obieg', 'testpkg', 'Obieg FV/2', 'open.running', 'anna', 1700000000000, 1700000000000, 1700000002000);
INSERT INTO pm_process_translation VALUES
  ('1001_testpkg_obieg', 'pl', 'Obieg FV/1'), ('1001_testpkg_obieg', 'en', 'Obieg FV/1'),
  ('1002_testpkg_obieg', 'pl', 'Obieg FV/2'), ('1002_testpkg_obieg', 'en', 'Obieg FV/2');
INSERT INTO processdata (process, variabledefinitionid, variabletype, variablevaluevchar, variablevaluedbl)
  SELECT oid, 'nr_dokumentu', 'STRING', 'FV/' || RIGHT(name, 1), NULL FROM processes WHERE processdefinitionid = 'obieg' UNION ALL
  SELECT oid, 'kwota', 'FLOAT', NULL, CASE WHEN name = 'Obieg FV/1' THEN 500 ELSE 50 END FROM processes WHERE processdefinitionid = 'obieg' UNION ALL
  SELECT oid, 'akceptacja', 'STRING', '', NULL FROM processes WHERE processdefinitionid = 'obieg' UNION ALL
  SELECT oid, 'wykonawca', 'STRING', 'anna', NULL FROM processes WHERE processdefinitionid = 'obieg';
INSERT INTO activities (id, processid, process, activitydefinitionid, name, state, resourceid, created, accepted, laststatetime)
  SELECT '2' || LEFT(id, 4) || '1_' || id || '_rejestracja', id, oid, 'rejestracja', 'Rejestracja', 'closed.completed', 'anna',
    1700000000000, 1700000000000, 1700000001000 FROM processes WHERE processdefinitionid = 'obieg' UNION ALL
  SELECT '2' || LEFT(id, 4) || '2_' || id || '_weryfikacja', id, oid, 'weryfikacja', 'Weryfikacja', 'closed.completed', 'jan',
    1700000001000, 1700000001000, 1700000001900 FROM processes WHERE processdefinitionid = 'obieg' UNION ALL
  SELECT '2' || LEFT(id, 4) || '3_' || id || '_akceptacja', id, oid, 'akceptacja', 'Akceptacja', 'open.not_running.not_started', NULL,
    1700000002000, NULL, 1700000002000 FROM processes WHERE processdefinitionid = 'obieg';
INSERT INTO activitydata (activity, variabledefinitionid, variabletype, variablevaluevchar, variablevaluedbl)
  SELECT a.oid, d.variabledefinitionid, d.variabletype, d.variablevaluevchar, d.variablevaluedbl
  FROM activities a JOIN processdata d ON d.process = a.process WHERE a.activitydefinitionid = 'akceptacja';
INSERT INTO assignmentstable (activity, activityid, activityprocessid, resourceid)
  SELECT oid, id, processid, 'kierownik' FROM activities WHERE activitydefinitionid = 'akceptacja';
