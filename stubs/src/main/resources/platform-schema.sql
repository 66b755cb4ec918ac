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

-- document archive: classes with their indexes, documents with their files and index values
CREATE TABLE pm_docclasses (
  id BIGINT IDENTITY PRIMARY KEY,
  name VARCHAR(255) UNIQUE,
  description VARCHAR(1000)
);

CREATE TABLE pm_docindexes (
  id BIGINT IDENTITY PRIMARY KEY,
  docclassid BIGINT,
  name VARCHAR(255)
);

CREATE TABLE pm_documents (
  id BIGINT IDENTITY PRIMARY KEY,
  docclassid BIGINT,
  description VARCHAR(1000),
  username VARCHAR(100),
  created BIGINT
);

CREATE TABLE pm_files (
  id BIGINT IDENTITY PRIMARY KEY,
  documentid BIGINT,
  filename VARCHAR(255),
  filedate TIMESTAMP,
  content BLOB
);

CREATE TABLE pm_docindexvalues (
  documentid BIGINT,
  indexid BIGINT,
  indexvalue VARCHAR(4000)
);

-- which documents of a class a user or group sees (condition over the indexes)
CREATE TABLE pm_docprotections (
  id BIGINT IDENTITY PRIMARY KEY,
  docclassid BIGINT,
  userid VARCHAR(100),
  isgroup BOOLEAN,
  conditiontype VARCHAR(50),
  condition VARCHAR(4000)
);

-- actions of document classes on events (see DocumentClassActionService)
CREATE TABLE pm_docactions (
  id BIGINT IDENTITY PRIMARY KEY,
  docclassid BIGINT,
  actionsource VARCHAR(100),
  actiontype VARCHAR(100),
  actionvalue VARCHAR(1000),
  actionvalue2 VARCHAR(4000)
);

-- document templates (the template file's path)
CREATE TABLE pm_doctemplates (
  id BIGINT IDENTITY PRIMARY KEY,
  name VARCHAR(255),
  templatepath VARCHAR(1000),
  docclassid BIGINT
);

-- process data settings: a value by package, group and key
CREATE TABLE pm_process_data (
  packageid VARCHAR(100),
  groupname VARCHAR(255),
  datakey VARCHAR(255),
  datavalue VARCHAR(4000)
);

-- named sequences
CREATE TABLE pm_sequences (
  name VARCHAR(255) PRIMARY KEY,
  currentvalue BIGINT
);

-- organisational structure: positions (with their superior position and OU), users on positions,
-- roles of positions
CREATE TABLE pm_positions (
  id BIGINT PRIMARY KEY,
  positionname VARCHAR(255),
  superiorid BIGINT,
  ou VARCHAR(255)
);

CREATE TABLE pm_userposition (
  userid VARCHAR(100),
  positionid BIGINT
);

CREATE TABLE pm_roles (
  id BIGINT IDENTITY PRIMARY KEY,
  roleid VARCHAR(100),
  name VARCHAR(255),
  packageid VARCHAR(100)
);

CREATE TABLE pm_position_role (
  positionid BIGINT,
  roleid BIGINT
);

-- process types a user may be given (by process definition id)
CREATE TABLE pm_processtypes (
  id BIGINT IDENTITY PRIMARY KEY,
  sprocesstypename VARCHAR(100)
);

-- substitutions: substitute acts for substituted between the dates
CREATE TABLE pm_substitutions (
  id BIGINT IDENTITY PRIMARY KEY,
  substituted VARCHAR(100),
  substitute VARCHAR(100),
  startdate TIMESTAMP,
  finishdate TIMESTAMP
);

-- stored queries of the query data chooser (ExecuteQueryDataChooser)
CREATE TABLE pm_cuf_queries (
  name VARCHAR(255) PRIMARY KEY,
  query VARCHAR(8000)
);

-- saved form templates
CREATE TABLE pm_form_templates (
  id BIGINT IDENTITY PRIMARY KEY,
  userid VARCHAR(100),
  processdefid VARCHAR(100),
  activitydefid VARCHAR(100),
  templatename VARCHAR(255),
  category VARCHAR(255),
  version INT,
  isdefault BOOLEAN,
  data VARCHAR(1000000),
  blobdata BLOB
);
