-- Tables of part 002_talrarex: the main criteria of the search of tasks to comment or step back.
CREATE TABLE pm_cust_backcomment_criteria (
  id BIGINT PRIMARY KEY,
  processdefid VARCHAR(100) UNIQUE,
  processname VARCHAR(255),
  variableid VARCHAR(100),
  variablename VARCHAR(255)
);
