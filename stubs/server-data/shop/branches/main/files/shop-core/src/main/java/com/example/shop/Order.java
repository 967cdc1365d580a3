package com.example.shop;

import java.util.List;

/** An order placed by a customer. */
public class Order {

	private final String customer;

	private final List<Item> items;

	public Order(String customer, List<Item> items) {
		this.customer = customer;
		this.items = items;
	}

	public String getCustomer() {
		return customer;
	}

	public long invoiceAmount() {
		long sum = 0;
		for (Item item : items) {
			if (item.quantity() > 0) {
				sum += item.price() * item.quantity();
			}
		}
		return sum;
	}
}
