package com.obdera.med.phone.shopping.bean;

import com.obdera.med.phone.shopping.cart.Item;

//课程购物bean
public class CourseCell extends Item {
}
