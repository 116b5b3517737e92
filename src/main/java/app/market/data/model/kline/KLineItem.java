/*
 * Plain mutable bean: each getter returns its field and each setter writes it, with no checks.
 * Fields left unset read as 0, 0.0, false or null.
 */
package app.market.data.model.kline;

/**
 * One point of a product's price series: a candle of the chart, or the latest tick of the socket.
 * value is the price: the chart plots it (getPrice) and the ticks write it (setValue).
 */
public class KLineItem {
    public boolean closed;
    /**
     * closed, code, baseValue and symbol have no accessors and are used as public fields; id has
     * only a getter.
     */
    public String id, code, baseValue, symbol, valueText;
    /** Seconds. */
    public long time;
    /**
     * value backs both getPrice and getValue, so one setValue changes both. displayPrice and
     * valueText are separate fields and are not derived from it.
     */
    public double open, high, low, volume, amount, average, change, value, changeRate, displayPrice;

    public String getId() { return id; }
    /**
     * Returns the seconds as stored; nothing here converts them to milliseconds.
     */
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public double getPrice() { return value; }
    public double getValue() { return value; }
    public void setValue(double value) { this.value = value; }
    public String getValueText() { return valueText; }
    public void setValueText(String valueText) { this.valueText = valueText; }
    public double getDisplayPrice() { return displayPrice; }
    public void setDisplayPrice(double displayPrice) { this.displayPrice = displayPrice; }
    public double getOpen() { return open; }
    public void setOpen(double open) { this.open = open; }
    public double getHigh() { return high; }
    public void setHigh(double high) { this.high = high; }
    public double getLow() { return low; }
    public void setLow(double low) { this.low = low; }
    public double getVolume() { return volume; }
    public void setVolume(double volume) { this.volume = volume; }
    public double getAmount() { return amount; }
    public void setAmount(double amount) { this.amount = amount; }
    public double getAverage() { return average; }
    public void setAverage(double average) { this.average = average; }
    public double getChange() { return change; }
    public void setChange(double change) { this.change = change; }
    public double getChangeRate() { return changeRate; }
    public void setChangeRate(double changeRate) { this.changeRate = changeRate; }
}
