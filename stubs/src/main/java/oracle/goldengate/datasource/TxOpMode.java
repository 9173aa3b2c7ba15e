/* Stand-in for the replication host's adapter API: no registry serves it (see README). */
package oracle.goldengate.datasource;

/** op: each operation is delivered on its own; tx: whole transactions at commit. */
public enum TxOpMode { op, tx }
