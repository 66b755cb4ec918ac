CREATE TABLE dbo.test_lines (
  id INT PRIMARY KEY,
  name VARCHAR(40),
  grp VARCHAR(10),
  price DECIMAL(10,2),
  qty INT,
  dzien DATE
);
INSERT INTO dbo.test_lines VALUES
  (1, 'Alfa', 'A', 10.00, 2, '2026-01-01'),
  (2, 'Beta', 'A', 2.50, 4, '2026-02-01'),
  (3, 'Gamma', 'B', 100.00, 1, '2026-03-01'),
  (4, 'alfa bis', 'C', 7.25, 0, '2026-04-01');
