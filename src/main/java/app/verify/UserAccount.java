package app.verify;

/**
 * Account snapshot with plain getters and setters; ratio and region have none.
 */
public class UserAccount {
    public long timestamp;
    public double rate, balance, limit;
    public int status;
    public float ratio;//比例
    public String ticket, email, address, region, title;

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Stores the given name in the title field.
     */
    public void setTitle(String name) {
        this.title = name;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Limit, balance and rate are doubles, so they carry no fixed decimal precision.
     */
    public void setLimit(double limit) {
        this.limit = limit;
    }

    /**
     * The timestamp is stored as given, with no unit or range check.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getTitle() {
        return title;
    }

    public double getRate() {
        return rate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getLimit() {
        return limit;
    }

    public double getBalance() {
        return balance;
    }
}
