// Stand-in for the Fyber SDK: no network, no offers here.
package com.fyber.requesters;

/** Why a Fyber request failed. */
public class RequestError {

    private final String description;

    public RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
