-- A small water net for the sample home: three valves joined by two pipes, in the catalogue form
-- that the JDBC workspace reads (m_dbmeta, <net>_m_mt, <net>_m_mt_fld) with the net's tables.
-- Load into an empty PostGIS database: psql -h 127.0.0.1 -U zenbetia -d zenbetia -f water.sql
CREATE EXTENSION IF NOT EXISTS postgis;

CREATE TABLE IF NOT EXISTS m_dbmeta (layername varchar(60) NOT NULL, describe varchar(60), code varchar(60),
	type integer, remark varchar(200), db_mode integer, glnet varchar(60), altrule varchar(1024), xh integer);
-- altrule: the points' depth (to the pipe top) and ground fields and the pipes' diameter, for the
-- analyses and the net editing
INSERT INTO m_dbmeta VALUES ('water', 'water', 'WATER', 4, '', 0, '', '{line:[{classField:'''',fieldValue:'''',diameterType:''circle'',diameter:''diameter'',depthType:'''',startDepth:'''',endDepth:'''',startGroundAlt:'''',endGroundAlt:'''',pipeAltType:'''',startPipeAlt:'''',endPipeAlt:''''}],point:[{classField:'''',fieldValue:'''',depthType:''top'',depth:''depth'',groundAlt:''ground'',pipeAltType:'''',alt:''''}]}', NULL);

-- net classes: dno 1 valve (point, geo_type 1, bs_prop 1: valves), dno 2 pipe (line, geo_type 0), and their own fields
CREATE TABLE water_m_mt (dno integer PRIMARY KEY, major integer, minor integer, dname varchar(128), dalias varchar(128),
	geo_type integer, shape_type integer, cnn_num integer, flag integer, clsid integer, clsname varchar(128),
	bs_prop integer, ext_prop bytea, fsdata varchar(256));
INSERT INTO water_m_mt (dno, dname, dalias, geo_type, cnn_num, bs_prop) VALUES (1, 'valve', 'valve', 1, 0, 1), (2, 'pipe', 'pipe', 0, 0, 0);
CREATE TABLE water_m_mt_fld (dno integer, dname varchar(128), name varchar(64), alias varchar(128), disptype integer,
	defval varchar(64), fldval varchar(256), prop varchar(64), visible integer, editable integer, nullable integer, findex integer);
INSERT INTO water_m_mt_fld VALUES (1, 'valve', 'caliber', 'caliber', 0, '', '', '', 1, 1, 1, 0),
	(1, 'valve', 'depth', 'depth', 0, '', '', '埋深', 1, 1, 1, 1), (1, 'valve', 'ground', 'ground', 0, '', '', '高程', 1, 1, 1, 2),
	(1, 'valve', 'angle', 'angle', 0, '', '', '', 1, 1, 1, 3), (2, 'pipe', 'material', 'material', 0, '', '', '管材', 1, 1, 1, 0),
	(2, 'pipe', 'diameter', 'diameter', 0, '', '', '管径', 1, 1, 1, 1), (2, 'pipe', '管长', '管长', 0, '', '', '管长', 1, 1, 1, 2);

-- points (_nod), lines (_lin), nets (_net), each with its _old and _del copies, and the edit log;
-- the net editing writes the points' angle, the pipes' length (管长) and ogid (the gid before a feature
-- went into _old)
CREATE TABLE water_nod (gid serial PRIMARY KEY, caliber integer, depth numeric(10,3), ground numeric(10,3), angle numeric(10,3), dno integer, crttime timestamp, modtime timestamp,
	crtuser varchar(32), moduser varchar(32), guid varchar(64), ogid integer, geom geometry(Point,4326));
CREATE TABLE water_lin (gid serial PRIMARY KEY, material varchar(32), diameter varchar(32), 管长 numeric(12,3), dno integer, stnod integer, ednod integer, pipeid integer,
	crttime timestamp, modtime timestamp, crtuser varchar(32), moduser varchar(32), guid varchar(64), ogid integer,
	geom geometry(LineString,4326));
CREATE TABLE water_net (gid serial NOT NULL, crttime timestamp, modtime timestamp, crtuser varchar(32), moduser varchar(32), guid varchar(64));
CREATE TABLE water_nod_old (LIKE water_nod);
CREATE TABLE water_nod_del (LIKE water_nod);
CREATE TABLE water_lin_old (LIKE water_lin);
CREATE TABLE water_lin_del (LIKE water_lin);
CREATE TABLE water_net_old (LIKE water_net);
CREATE TABLE water_net_del (LIKE water_net);
CREATE TABLE water_log (gid serial PRIMARY KEY, opertype integer, operdesc varchar(64), operuser varchar(64), dno integer,
	dgid integer, opertime timestamp DEFAULT now() NOT NULL, querytime varchar(64));

INSERT INTO water_nod (caliber, depth, ground, dno, crttime, geom) VALUES
	(100, 1.5, 10, 1, now(), ST_GeomFromText('POINT(10 10)', 4326)),
	(150, 1.5, 10, 1, now(), ST_GeomFromText('POINT(20 10)', 4326)),
	(200, 1.2, 10, 1, now(), ST_GeomFromText('POINT(30 20)', 4326));
INSERT INTO water_lin (material, diameter, 管长, dno, stnod, ednod, crttime, geom) VALUES
	('PE', '100', 10, 2, 1, 2, now(), ST_GeomFromText('LINESTRING(10 10, 20 10)', 4326)),
	('DI', '150', 14.142, 2, 2, 3, now(), ST_GeomFromText('LINESTRING(20 10, 30 20)', 4326));
