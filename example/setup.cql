-- The keyspace that the example writes into (the handler never creates keyspaces).
DROP KEYSPACE IF EXISTS qasource;
CREATE KEYSPACE qasource WITH replication = {'class': 'SimpleStrategy', 'replication_factor': 1};
