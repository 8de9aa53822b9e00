/*
 * Holds a count and a unit price, both starting at 0. Unlike most entities here it is not
 * Serializable, and price is a double, so a value such as 0.1 is stored inexactly.
 */
package com.zallania.jalsatec.entity;

public class PriceQuantity{
    private int quantity;
    private double price;

    public PriceQuantity() {
        super();
        quantity=0;
        price=0;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;

    }
}
