// Stand-in for the platform's message channels: their numbers.
package kd.bos.message.api;

public enum MessageChannels {

    EMAIL("email"),
    SMS("sms");

    private final String number;

    MessageChannels(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
