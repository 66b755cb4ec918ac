-- Example data for GetPO: order lines of a purchase-order table (see po.xml).
CREATE TABLE dbo.po_lines (
  id INT PRIMARY KEY,
  po_number VARCHAR(20),
  supplier VARCHAR(100),
  project VARCHAR(20),
  price DECIMAL(12,2),
  qty INT,
  order_date DATE
);
INSERT INTO dbo.po_lines VALUES
  (1, 'PO/2026/001', 'Chemia Sp. z o.o.', 'P1', 12.50, 4, '2026-01-10'),
  (2, 'PO/2026/002', 'Opakowania SA', 'P1', 3.20, 100, '2026-02-03'),
  (3, 'PO/2026/003', 'Chemia Sp. z o.o.', 'P2', 250.00, 1, '2026-03-15'),
  (4, 'PO/2026/004', 'Laboratoria Nowak', 'P2', 80.00, 2, '2026-04-01'),
  (5, 'PO/2026/005', 'Opakowania SA', 'P3', 1.10, 500, '2026-05-20');
