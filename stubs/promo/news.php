[
  {
    "link": "market://search?q=photo%20stickers",
    "text": "Try our other photo apps!",
    "image": "http://localhost:8089/promo.png",
    "button_yes": "Open",
    "button_no": "Later"
  }
]
