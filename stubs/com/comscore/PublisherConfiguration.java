/*
 * Stand-in for comScore's analytics SDK: the served 6.x lacks publisherSecret and needs native
 * code. A publisher's id and secret.
 */
package com.comscore;

public class PublisherConfiguration {
    private final String publisherId;
    private final String publisherSecret;

    private PublisherConfiguration(String publisherId, String publisherSecret) {
        this.publisherId = publisherId;
        this.publisherSecret = publisherSecret;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public static class Builder {
        private String publisherId;
        private String publisherSecret;

        public Builder publisherId(String publisherId) {
            this.publisherId = publisherId;
            return this;
        }

        public Builder publisherSecret(String publisherSecret) {
            this.publisherSecret = publisherSecret;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(publisherId, publisherSecret);
        }
    }
}
