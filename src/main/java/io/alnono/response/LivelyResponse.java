/*
 * Has no fields, so any JSON object parses; only success matters.
 */
package io.alnono.response;

public class LivelyResponse {
}
