-- Example data of part 001_com: exchange rates and the structure of two mass indexes.
INSERT INTO pm_eris_v_KursWaluty_M3 VALUES
  ('EUR', '2026-12-01', 4.2345), ('USD', '2026-12-01', 3.9871), ('EUR', '2026-12-02', 4.2411);
INSERT INTO pm_eris_v_ZmianaINCI_Struktura_M3 VALUES
  ('M-100', 'Worek 25 kg', '120', '40'), ('M-100', 'Paleta 1000 kg', '3', '1'), ('M-200', 'Beczka 200 l', '15', '0');
