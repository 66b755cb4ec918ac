-- Example data of the HR database: companies and leave days.
INSERT INTO dbo.Firmy VALUES (1, 'Laboratorium Kosmetyczne '), (2, 'Instytut Badań');
INSERT INTO dbo.urlopyDlaObiegu VALUES
  ('Wiśniewski', 'Tomasz', '2026-07-01 - 2026-07-10', 12, 14, 26, 0, 1),
  ('Lewandowska', 'Beata', '', 20, 6, 26, 2, 2);
