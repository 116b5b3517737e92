package app.verify;

/**
 * A trade order, with plain getters and setters; percent and region have none.
 */
public class UserAccount {
    public long timestamp;
    public double minutes, amount, price;
    public int direction;
    public float percent;//比例
    public String ticket, productId, priceId, region, symbol;

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Stores the given name in the symbol field.
     */
    public void setSymbol(String name) {
        this.symbol = name;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * Price, amount and minutes are doubles, so they carry no fixed decimal precision.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * The timestamp is stored as given, with no unit or range check.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setMinutes(double minutes) {
        this.minutes = minutes;
    }

    public String getProductId() {
        return productId;
    }

    public String getPriceId() {
        return priceId;
    }

    public String getSymbol() {
        return symbol;
    }

    public double getMinutes() {
        return minutes;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getPrice() {
        return price;
    }

    public double getAmount() {
        return amount;
    }
}
