package com.example.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CartTest {

	@Test
	void total() {
		Cart cart = new Cart();
		cart.add(new Item("pen", 150, 2));
		assertEquals(300, cart.total());
	}
}
