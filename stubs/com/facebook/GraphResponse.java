/** Stand-in for the Facebook SDK's com.facebook.GraphResponse (passed along, never read). */
package com.facebook;

public class GraphResponse {
}
