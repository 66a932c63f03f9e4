/*
 * Stand-in for Circle-Progress-View's TextMode (the library is served by no registry here): what
 * CircleProgressView writes in its middle.
 */
package at.grabner.circleprogress;

public enum TextMode {
    /** The text given by setText. */
    TEXT,
    /** The value as a percent of 100. */
    PERCENT
}
