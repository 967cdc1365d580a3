package com.example.shop;

/** An article in a cart or an order: name, price in cents and quantity. */
public record Item(String name, long price, int quantity) {
}
