-- Stand-in for the platform's own tables (the workflow engine's and the platform's), in their
-- plainest form. The stand-in's services keep their state here, so the parts' own SQL reads it.

CREATE SEQUENCE engine_ids;

-- engine resources (users known to the engine)
CREATE TABLE resourcestable (
  username VARCHAR(100) PRIMARY KEY,
  name VARCHAR(255)
);

-- process instances; id is the engine's key, processdefinitionid the XPDL WorkflowProcess id
CREATE TABLE processes (
  oid BIGINT IDENTITY PRIMARY KEY,
  id VARCHAR(100) NOT NULL UNIQUE,
  processdefinitionid VARCHAR(100),
  packageid VARCHAR(100),
  name VARCHAR(255),
  description VARCHAR(1000),
  state VARCHAR(50),
  resourcerequesterid VARCHAR(100),
  created BIGINT,
  started BIGINT,
  laststatetime BIGINT
);

CREATE TABLE activities (
  oid BIGINT IDENTITY PRIMARY KEY,
  id VARCHAR(100) NOT NULL UNIQUE,
  processid VARCHAR(100),
  process BIGINT,
  activitydefinitionid VARCHAR(100),
  name VARCHAR(255),
  state VARCHAR(50),
  resourceid VARCHAR(100),
  created BIGINT,
  accepted BIGINT,
  laststatetime BIGINT
);

-- variables of a process (process = processes.oid) and of an activity (activity = activities.oid);
-- variabletype: STRING, INTEGER, FLOAT, BOOLEAN, DATETIME; changed: set on the activity, to go back
-- to the process when it completes
CREATE TABLE processdata (
  oid BIGINT IDENTITY PRIMARY KEY,
  process BIGINT,
  variabledefinitionid VARCHAR(100),
  variabletype VARCHAR(20),
  variablevaluevchar VARCHAR(4000),
  variablevaluedbl DOUBLE,
  variablevaluelong BIGINT,
  variablevaluebool BOOLEAN,
  variablevaluedate TIMESTAMP
);

CREATE TABLE activitydata (
  oid BIGINT IDENTITY PRIMARY KEY,
  activity BIGINT,
  variabledefinitionid VARCHAR(100),
  variabletype VARCHAR(20),
  variablevaluevchar VARCHAR(4000),
  variablevaluedbl DOUBLE,
  variablevaluelong BIGINT,
  variablevaluebool BOOLEAN,
  variablevaluedate TIMESTAMP
,
  changed BOOLEAN DEFAULT FALSE
);

-- assignments of activities to resources (activity = activities.oid)
CREATE TABLE assignmentstable (
  oid BIGINT IDENTITY PRIMARY KEY,
  activity BIGINT,
  activityid VARCHAR(100),
  activityprocessid VARCHAR(100),
  resourceid VARCHAR(100),
  isaccepted BOOLEAN DEFAULT FALSE
);

-- names of process instances by language
CREATE TABLE pm_process_translation (
  processid VARCHAR(100),
  language VARCHAR(10),
  processname VARCHAR(255)
);

-- users and groups of the platform
CREATE TABLE usertable (
  userid VARCHAR(100) PRIMARY KEY,
  firstname VARCHAR(100),
  lastname VARCHAR(100),
  email VARCHAR(255),
  number VARCHAR(50)
);

CREATE TABLE grouptable (
  groupid VARCHAR(100) PRIMARY KEY,
  description VARCHAR(255)
);

CREATE TABLE groupuser (
  groupid VARCHAR(100),
  userid VARCHAR(100)
);

-- comments of activities
CREATE TABLE pm_comments (
  id BIGINT IDENTITY PRIMARY KEY,
  processid VARCHAR(100),
  activityid VARCHAR(100),
  userid VARCHAR(100),
  username VARCHAR(255),
  comment VARCHAR(4000),
  commenttime BIGINT,
  commentdate VARCHAR(30),
  candelete BOOLEAN
);

-- documents attached to the activities of a process
CREATE TABLE pm_activity_documents (
  processid VARCHAR(100),
  activityid VARCHAR(100),
  documentid BIGINT
);
