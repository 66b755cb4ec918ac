-- Example data of part 001_com for orders (zamowienia), new raw materials (nowySurowiec), mail
-- templates, helpdesk, documents added to a case (dodajDokument), goal sheets (arkuszCelow),
-- employee assessments (ocenaPracownika) and periodic reviews (rozmowyOkresowe); run after
-- p0047.sql.

-- people: the warehouse manager, the health and safety and the environment specialists; the
-- customer service group (BOK)
INSERT INTO usertable (userid, firstname, lastname, email, number) VALUES
  ('marek', 'Marek', 'Zieliński', 'marek@example.com', '105'),
  ('agata', 'Agata', 'Nowicka', 'agata@example.com', '106'),
  ('elzbieta', 'Elżbieta', 'Kamińska', 'elzbieta@example.com', '107');
INSERT INTO pm_positions (id, positionname, superiorid, ou) VALUES
  (4, 'Kierownik magazynu', 2, 'Magazyn'), (5, 'Specjalista BHP', 3, 'Dział BHP'), (6, 'Specjalista ochrony środowiska', 3, 'Dział BHP');
INSERT INTO pm_userposition (userid, positionid) VALUES ('marek', 4), ('agata', 5), ('elzbieta', 6);
INSERT INTO grouptable (groupid, description) VALUES ('BOK', 'Biuro obsługi klienta');
INSERT INTO groupuser (groupid, userid) VALUES ('BOK', 'ksiegowa'), ('BOK', 'marek');

-- roles of the new raw material process and of the helpdesk, held by positions
INSERT INTO pm_roles (roleid, name, packageid) VALUES
  ('smwgn_spec_bhp', 'Specjalista BHP', 'ie_obieg_sur_i_mat_nieb'),
  ('smwgn_spec_ochr_srod', 'Specjalista ochrony środowiska', 'ie_obieg_sur_i_mat_nieb'),
  ('smwgn_kierownik_magazynu_wg', 'Kierownik magazynu wyrobów gotowych', 'ie_obieg_sur_i_mat_nieb'),
  ('smwgn_kierownik_magazynu_sio', 'Kierownik magazynu surowców i opakowań', 'ie_obieg_sur_i_mat_nieb'),
  ('SUR_NIEBEZP_Spec_BHP', 'Specjalista BHP', 'ie_obieg_sur_i_mat_nieb'),
  ('SUR_NIEBEZP_spec_ochr_srod', 'Specjalista ochrony środowiska', 'ie_obieg_sur_i_mat_nieb'),
  ('SUR_NIEBEZP_spec_ds_info_techniczno_naukowej', 'Specjalista ds. informacji techniczno-naukowej', 'ie_obieg_sur_i_mat_nieb'),
  ('helpdesk_serwis', 'Serwis', 'helpdesk');
INSERT INTO pm_position_role (positionid, roleid)
  SELECT CASE WHEN roleid IN ('smwgn_spec_bhp', 'SUR_NIEBEZP_Spec_BHP', 'helpdesk_serwis') THEN 5
    WHEN roleid IN ('smwgn_spec_ochr_srod', 'SUR_NIEBEZP_spec_ochr_srod') THEN 6 WHEN roleid = 'smwgn_kierownik_magazynu_wg' THEN 4
    WHEN roleid = 'smwgn_kierownik_magazynu_sio' THEN 2 ELSE 3 END, id
  FROM pm_roles WHERE packageid IN ('ie_obieg_sur_i_mat_nieb', 'helpdesk');

-- orders: the delay before the fulfilment is read, ZAM/2 issued in full, the types, the cost
-- centre with its owner and verification amount, the amounts ordered without acceptance, the
-- folder of the order files
INSERT INTO pm_process_data (packageid, groupname, datakey, datavalue) VALUES
  ('P0047', 'Zamowienia', 'opoznienie', '0'), ('P0047', 'Dodawanie dokumentu', 'WartoscDomyslna_firma', 'Laboratorium Kosmetyczne');
INSERT INTO pm_cust_zamowienia_pozycje VALUES ('ZAM/2', 'C-30', 'Etykieta', 500, 500, 500);
INSERT INTO pm_eris_zam_typ VALUES ('Reklamowe', 'YAA', 'YAB', 100);
INSERT INTO pm_eris_segmenty_analityki (id, segment, id_wymiar, opis, user_login, wymiarTyp, warunek_wyd_reklam, wlasciciel, kwota_weryfikacji)
  VALUES (7, 'MPK-10', '3', 'Dział zakupów', 'all', 'CENTRKOSZT', 'TAK', 'beata', 500);
INSERT INTO pm_eris_pelnomocnictwa_zamowienia VALUES ('tomasz', 'Dział zakupów', 1000);
INSERT INTO pm_doctemplates (name, templatepath) VALUES ('Zamówienia', 'data/');

-- mail templates: on taking a helpdesk ticket (every kind of recipient, the accountant left out),
-- and on its start (no recipients)
INSERT INTO pm_cust_mail_template (mt_key, mt_name, mt_subject, mt_path, mt_own_task) VALUES
  ('helpdesk_zgloszenie_przyjecie', 'Przyjęcie zgłoszenia', 'Zgłoszenie @nr_zgloszenia@', 'e:\plusmpm\Szablony\helpdesk_zgloszenie.html', 'N'),
  ('helpdesk_zgloszenie_start', 'Nowe zgłoszenie', 'Nowe zgłoszenie', 'e:\plusmpm\Szablony\helpdesk_zgloszenie.html', 'N');
INSERT INTO pm_cust_mail_template_data (mt_key, mtd_recipient_type, mtd_recipient, mtd_excluded) VALUES
  ('helpdesk_zgloszenie_przyjecie', 'uzytkownik', 'tomasz', 'N'), ('helpdesk_zgloszenie_przyjecie', 'grupa', 'BOK', 'N'),
  ('helpdesk_zgloszenie_przyjecie', 'stanowisko', 'Dyrektor', 'N'), ('helpdesk_zgloszenie_przyjecie', 'wykonawca', '', 'N'),
  ('helpdesk_zgloszenie_przyjecie', 'rola', 'helpdesk_serwis', 'N'), ('helpdesk_zgloszenie_przyjecie', 'przelozony', '', 'N'),
  ('helpdesk_zgloszenie_przyjecie', 'uzytkownik', 'ksiegowa', 'T');
INSERT INTO pm_cust_mail_template_variable (mt_key, mtv_key, mtv_value) VALUES
  ('helpdesk_zgloszenie_przyjecie', '@nr_zgloszenia@', '@nr_zgloszenia@'),
  ('helpdesk_zgloszenie_przyjecie', '@firma@', 'Laboratorium Kosmetyczne');

-- documents added to a case: the class, whose indexes the case's data fill
INSERT INTO pm_docclasses (name) VALUES ('Dokumenty sprawy');
INSERT INTO pm_docindexes (docclassid, name) SELECT id, i.name FROM pm_docclasses, (VALUES ('Id sprawy'), ('Firma')) i(name)
  WHERE pm_docclasses.name = 'Dokumenty sprawy';
INSERT INTO pm_docactions (docclassid, actionsource, actiontype, actionvalue, actionvalue2)
  SELECT id, 'changeProcessData', 'rewriteIdxFromProcessToDoc', 'dodawanie_dokumentu', 'Id sprawy=id_sprawy&Firma=firma'
  FROM pm_docclasses WHERE name = 'Dokumenty sprawy';

-- competences expected of tomasz, and the attitudes assessed in a review
INSERT INTO pm_cust_kompetencje VALUES
  ('tomasz', 'Komunikacja', '1', 'B'), ('tomasz', 'Znajomość produktów', '2', 'C'), ('tomasz', 'Delegowanie', '3', 'A'),
  ('tomasz', 'Inne', '4', 'A');
INSERT INTO pm_cust_ocena_postawy (postawa) VALUES ('Zaangażowanie'), ('Współpraca');

-- processes at their automatic steps (start), orders waiting to be issued (wydanie), a goal sheet
-- waiting for acceptance, reviews waiting for their dates (6503's next talk later); the staff
-- processes' kind (typ_procesu), the case's parent process (procId)
INSERT INTO processes (id, processdefinitionid, packageid, name, state, resourcerequesterid, created, started, laststatetime)
  SELECT p.id, p.def, p.pkg, p.name, 'open.running', 'tomasz', 1765000000000, 1765000000000, 1765000000000 FROM (VALUES
    ('6002_ie_zamowienia_zamowienia', 'zamowienia', 'ie_zamowienia', 'Zamówienia'),
    ('6003_ie_zamowienia_zamowienia', 'zamowienia', 'ie_zamowienia', 'Zamówienia'),
    ('6201_helpdesk_zgloszenie', 'zgloszenie', 'helpdesk', 'Zgłoszenie'),
    ('6301_dokumenty_dodawanie_dokumentu', 'dodawanie_dokumentu', 'dokumenty', 'Dodawanie dokumentu'),
    ('6401_kadry_ocena_pracownika', 'ocena_pracownika', 'kadry', 'Ocena pracownika'),
    ('6501_kadry_rozmowy_okresowe', 'rozmowy_okresowe', 'kadry', 'Rozmowa okresowa'),
    ('6502_kadry_rozmowy_okresowe', 'rozmowy_okresowe', 'kadry', 'Rozmowa okresowa'),
    ('6503_kadry_rozmowy_okresowe', 'rozmowy_okresowe', 'kadry', 'Rozmowa okresowa'),
    ('6504_kadry_rozmowy_okresowe', 'rozmowy_okresowe', 'kadry', 'Rozmowa okresowa'),
    ('6601_kadry_arkusz_celow', 'arkusz_celow', 'kadry', 'Arkusz celów'),
    ('6701_ie_obieg_sur_i_mat_nieb_nowy_surowiec', 'nowy_surowiec', 'ie_obieg_sur_i_mat_nieb', 'Nowy surowiec')) p(id, def, pkg, name);
INSERT INTO processdata (process, variabledefinitionid, variabletype, variablevaluevchar)
  SELECT oid, 'Initiator', 'STRING', 'tomasz' FROM processes WHERE id LIKE '6%' AND id NOT LIKE '6001%' UNION ALL
  SELECT oid, 'zamawiajacy', 'STRING', 'beata' FROM processes WHERE id IN ('6002_ie_zamowienia_zamowienia', '6003_ie_zamowienia_zamowienia') UNION ALL
  SELECT oid, 'status_zamowienia', 'STRING', CASE WHEN id LIKE '6002%' THEN 'Gotowe do wydania' ELSE 'Informacja o różnicach' END
    FROM processes WHERE id IN ('6002_ie_zamowienia_zamowienia', '6003_ie_zamowienia_zamowienia') UNION ALL
  SELECT oid, 'serwisant', 'STRING', 'marek' FROM processes WHERE id = '6201_helpdesk_zgloszenie' UNION ALL
  SELECT oid, 'pracownik', 'STRING', 'tomasz' FROM processes WHERE processdefinitionid IN ('rozmowy_okresowe', 'ocena_pracownika') AND id LIKE '6%' UNION ALL
  SELECT oid, 'hr_osoba', 'STRING', 'beata' FROM processes WHERE processdefinitionid = 'rozmowy_okresowe' AND id LIKE '6%' UNION ALL
  SELECT oid, 'przelozony', 'STRING', 'beata' FROM processes WHERE id = '6601_kadry_arkusz_celow' UNION ALL
  SELECT oid, 'typ_procesu', 'STRING', 'AUTO' FROM processes
    WHERE id IN ('6401_kadry_ocena_pracownika', '6501_kadry_rozmowy_okresowe', '6601_kadry_arkusz_celow') UNION ALL
  SELECT oid, 'termin_kolejnej_rozmowy', 'STRING', '2027-06-30' FROM processes WHERE id = '6503_kadry_rozmowy_okresowe' UNION ALL
  SELECT oid, 'procId', 'STRING', '3001_ie_faktury_proces_obiegu_faktury' FROM processes
    WHERE id = '6301_dokumenty_dodawanie_dokumentu';
-- the order form of 6002 (department, value, submitted by the budget owner, the VAT texts and
-- amount, the buyer, the address and the lines t1_); 6003 is the order ZAM/1; the people and
-- kinds of the new raw material
INSERT INTO processdata (process, variabledefinitionid, variabletype, variablevaluevchar, variablevaluedbl)
  SELECT p.oid, v.k, v.t, v.s, v.d FROM processes p JOIN (VALUES
    ('6002', 'dzial', 'STRING', 'Dział zakupów', NULL), ('6002', 'wartosc', 'FLOAT', NULL, 800),
    ('6002', 'akcja', 'STRING', 'zloz_zamowienie', NULL), ('6002', 'skladajacy_zamowienie_login', 'STRING', 'beata', NULL),
    ('6002', 'opis_vat', 'STRING', 'YAA', NULL), ('6002', 'opis_bez_vat', 'STRING', 'YAB', NULL),
    ('6002', 'kwota_warunku_vat', 'FLOAT', NULL, 100), ('6002', 'nr_klienta', 'STRING', 'K-17', NULL),
    ('6002', 'odbiorca_numer', 'STRING', 'O-1', NULL), ('6002', 'sposob_dostawy_identyfikator', 'STRING', 'KURIER', NULL),
    ('6002', 'data_dostawy', 'STRING', '2026-12-20', NULL), ('6002', 'nr_adresu', 'STRING', '1', NULL),
    ('6002', 'nazwa_adres_1', 'STRING', 'Sklep', NULL), ('6002', 'nazwa_adres_2', 'STRING', 'ul. Polna 1', NULL),
    ('6002', 'nazwa_adres_3', 'STRING', 'Łódź', NULL), ('6002', 'nazwa_adres_4', 'STRING', '90-001', NULL),
    ('6002', 't1_mmitno', 'STRING', 'A-10;C-30', NULL), ('6002', 't1_ilosc', 'STRING', '5;100', NULL),
    ('6002', 't1_cena_bazowa', 'STRING', '150;2', NULL), ('6002', 't1_grupa_prze', 'STRING', '50FAKT;40ZWYK', NULL),
    ('6002', 't1_magazyn', 'STRING', 'M1;M1', NULL), ('6003', 'id_zamowienia', 'STRING', 'ZAM/1', NULL),
    ('6701', 'smwgn_wprowadzajacy', 'STRING', 'tomasz', NULL), ('6701', 'smwgn_przelozony_login', 'STRING', 'beata', NULL),
    ('6701', 'smwgn_kier_obszar_login', 'STRING', 'marek', NULL),
    ('6701', 'smwgn_typ', 'STRING', 'wyrób gotowy niebezpieczny', NULL),
    ('6701', 'SUR_NIEBEZP_osoba_wprowadzajaca', 'STRING', 'tomasz', NULL),
    ('6701', 'SUR_NIEBEZP_kierownik_obszaru_login', 'STRING', 'marek', NULL),
    ('6701', 'SUR_NIEBEZP_nowy_surowiec_czy_zamiennik', 'STRING', 'nowy surowiec', NULL)) v(pid, k, t, s, d)
  ON p.id LIKE v.pid || '_%';
INSERT INTO activities (id, processid, process, activitydefinitionid, name, state, created, laststatetime)
  SELECT '6100_' || p.id || '_' || a.def, p.id, p.oid, a.def, a.def,
    CASE WHEN a.def IN ('start', 'przyjecie') THEN 'open.running' ELSE 'open.not_running.not_started' END, 1765000000000, 1765000000000
  FROM processes p JOIN (VALUES
    ('6002_ie_zamowienia_zamowienia', 'start'), ('6002_ie_zamowienia_zamowienia', 'wydanie'), ('6003_ie_zamowienia_zamowienia', 'wydanie'),
    ('6201_helpdesk_zgloszenie', 'start'), ('6201_helpdesk_zgloszenie', 'przyjecie'), ('6301_dokumenty_dodawanie_dokumentu', 'start'),
    ('6401_kadry_ocena_pracownika', 'start'), ('6501_kadry_rozmowy_okresowe', 'start'),
    ('6501_kadry_rozmowy_okresowe', 'oczekiwanie_na_przeglad_celow'), ('6502_kadry_rozmowy_okresowe', 'przeglad_celow1'),
    ('6503_kadry_rozmowy_okresowe', 'oczekiwanie_na_podsumowanie_celow'), ('6504_kadry_rozmowy_okresowe', 'podsumowanie_celow1'),
    ('6601_kadry_arkusz_celow', 'start'), ('6601_kadry_arkusz_celow', 'akceptacja_arkusza'),
    ('6701_ie_obieg_sur_i_mat_nieb_nowy_surowiec', 'start')) a(pid, def) ON a.pid = p.id;
INSERT INTO activitydata (activity, variabledefinitionid, variabletype, variablevaluevchar, variablevaluedbl)
  SELECT a.oid, d.variabledefinitionid, d.variabletype, d.variablevaluevchar, d.variablevaluedbl
  FROM activities a JOIN processdata d ON d.process = a.process WHERE a.id LIKE '6100_%';

-- a document added at the case's start
INSERT INTO pm_documents (docclassid, description, username, created) SELECT id, 'Pismo', 'tomasz', 1765000000000
  FROM pm_docclasses WHERE name = 'Dokumenty sprawy';
INSERT INTO pm_files (documentid, filename, filedate, content) SELECT MAX(id), 'pismo.pdf', '2026-12-10 10:00:00', X'255044462d'
  FROM pm_documents;
INSERT INTO pm_activity_documents (processid, activityid, documentid)
  SELECT '6301_dokumenty_dodawanie_dokumentu', '6100_6301_dokumenty_dodawanie_dokumentu_start', MAX(id) FROM pm_documents;
