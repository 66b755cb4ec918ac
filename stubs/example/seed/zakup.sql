-- One purchase request whose opinion waits for ewa and adam, one whose opinion ewa gave.
INSERT INTO usertable (userid, firstname, lastname) VALUES ('ewa', 'Ewa', 'Lis'), ('adam', 'Adam', 'Wolny'), ('olga', 'Olga', 'Nowak');
INSERT INTO processes (id, processdefinitionid, packageid, name, state, created, started, laststatetime) VALUES
  ('501_zakupy_zakup', 'zakup', 'zakupy', 'Wniosek 1', 'open.running', 1700000000000, 1700000000000, 1700000000000),
  ('502_zakupy_zakup', 'zakup', 'zakupy', 'Wniosek 2', 'open.running', 1700000000000, 1700000000000, 1700000000000);
INSERT INTO pm_process_translation SELECT id, l.language, name FROM processes, (VALUES ('pl'), ('en')) l(language)
  WHERE processdefinitionid = 'zakup';
INSERT INTO processdata (process, variabledefinitionid, variabletype, variablevaluevchar)
  SELECT oid, 'opiniujacy', 'STRING', 'ewa;adam' FROM processes WHERE processdefinitionid = 'zakup' UNION ALL
  SELECT oid, 'do_akceptacji', 'STRING', 'ewa;adam' FROM processes WHERE processdefinitionid = 'zakup' UNION ALL
  SELECT oid, 'zaakceptowali', 'STRING', 'ewa' FROM processes WHERE processdefinitionid = 'zakup';
INSERT INTO activities (id, processid, process, activitydefinitionid, name, state, resourceid, created, laststatetime)
  SELECT '601_501_zakupy_zakup_opinia', id, oid, 'opinia', 'Opinia', 'open.not_running.not_started', NULL, 1700000000000,
    1700000000000 FROM processes WHERE id = '501_zakupy_zakup' UNION ALL
  SELECT '602_502_zakupy_zakup_opinia', id, oid, 'opinia', 'Opinia', 'closed.completed', 'ewa', 1700000000000,
    1700000001000 FROM processes WHERE id = '502_zakupy_zakup';
INSERT INTO activitydata (activity, variabledefinitionid, variabletype, variablevaluevchar)
  SELECT a.oid, d.variabledefinitionid, d.variabletype, d.variablevaluevchar
  FROM activities a JOIN processdata d ON d.process = a.process WHERE a.activitydefinitionid = 'opinia';
INSERT INTO assignmentstable (activity, activityid, activityprocessid, resourceid)
  SELECT oid, id, processid, 'ewa' FROM activities WHERE activitydefinitionid = 'opinia' AND state LIKE 'open%' UNION ALL
  SELECT oid, id, processid, 'adam' FROM activities WHERE activitydefinitionid = 'opinia' AND state LIKE 'open%';
