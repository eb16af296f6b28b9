{"views": [
  {"name": "imgPortada", "type": "ImageView", "left": 60, "top": 140, "width": 200, "height": 200, "color": "#FF1565C0"}
]}
