SELECT * FROM qasource.customer;
