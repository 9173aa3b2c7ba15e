/*
 * Turns a comma-separated DDL handling setting into three flags that say whether creating tables,
 * adding columns and dropping columns are allowed. The flags start false, only
 * parseDdlHandlingConfig changes them, and the three getters just report them.
 */
package oracle.goldengate.handler.cassandra.parameters;

import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CassandraDdlHandling {

    private final static Logger logger = LoggerFactory.getLogger(CassandraDdlHandling.class);

    private boolean createTableSupport = false;
    private boolean addColumnSupport = false;
    private boolean dropColumnSupport = false;

    public boolean isCreateTableSupported() {
        return createTableSupport;
    }

    public boolean isAddColumnSupported() {
        return addColumnSupport;
    }

    public boolean isDropColumnSupported() {
        return dropColumnSupport;
    }

    /**
     * Tokens are trimmed, compared ignoring case and applied left to right, so a later token
     * overrides an earlier one: "create, none, ADD" leaves only add enabled. Flags set by an
     * earlier call stay set unless the new value contains none or is null or empty.
     */
    public void parseDdlHandlingConfig(String handling) {
        if (handling != null && !handling.isEmpty()) {
            StringTokenizer st = new StringTokenizer(handling , ",");
            while(st.hasMoreTokens()) {
                String token = st.nextToken();
                token = token.trim();
                if(token.equalsIgnoreCase("create")) {
                    createTableSupport = true;
                } else if (token.equalsIgnoreCase("add")){
                    addColumnSupport = true;
                } else if (token.equalsIgnoreCase("drop")){
                    dropColumnSupport = true;
                } else if (token.equalsIgnoreCase("none")){
                    createTableSupport = false;
                    addColumnSupport = false;
                    dropColumnSupport = false;
                } else if (!token.isEmpty()) {
                    logger.warn(new StringBuilder("The Cassandra DDL handling config value [")
                            .append(token)
                            .append("] is not understood.")
                            .toString());
                }
            }
        } else {
            createTableSupport = false;
            addColumnSupport = false;
            dropColumnSupport = false;
        }
    }

}
