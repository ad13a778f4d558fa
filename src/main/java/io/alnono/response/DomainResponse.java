/*
 * Gson target for a reply shaped {"data":{"domain":...}}, the temporary domain.
 */
package io.alnono.response;

public class DomainResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String domain;

        public String getDomain() {
            return domain;
        }
    }
}
