package com.example.shop;

import java.util.ArrayList;
import java.util.List;

/** A shopping cart. */
public class Cart {

	private final List<Item> items = new ArrayList<>();

	public void add(Item item) {
		items.add(item);
	}

	public long total() {
		long sum = 0;
		for (Item item : items) {
			if (item.quantity() > 0) {
				sum += item.price() * item.quantity();
			}
		}
		System.out.println("Cart total: " + sum);
		return sum;
	}

	public Order checkout(String customer) {
		return new Order(customer, List.copyOf(items));
	}
}
